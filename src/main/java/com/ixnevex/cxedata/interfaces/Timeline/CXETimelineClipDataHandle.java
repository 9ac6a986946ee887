package com.ixnevex.cxedata.interfaces.Timeline;

/**
 * An empty interface with no members that CXETimelineClip extends.
 */
public interface CXETimelineClipDataHandle {
}
