package com.ixnevex.cxedata.interfaces.Timeline;

/**
 * Transition settings: an effect key, an integer direction, and a duration that defaults to 0.5.
 */
public class CXETimelineSetTrackTransitionFxParameter {
    public String key = "";
    public int direction = 1;
    public double duration = 0.5;
}
