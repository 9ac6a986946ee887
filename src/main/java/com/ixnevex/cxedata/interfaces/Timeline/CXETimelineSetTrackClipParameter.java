/*
 * Per-clip template settings: trim points that default to -1.0, a duration of 2.0, and a
 * transition parameter.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public class CXETimelineSetTrackClipParameter {
    public double trimIn = -1.0;
    public double trimOut = -1.0;
    public double duration = 2.0;
    public CXETimelineSetTrackTransitionFxParameter transitionFx = new CXETimelineSetTrackTransitionFxParameter();
}
