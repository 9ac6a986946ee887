/*
 * A callback that turns a background music identifier into a path string.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public interface CXETimelineResourceLoader {
    String backgroundMusicPath(String identify);
}
