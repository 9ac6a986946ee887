/*
 * Bundles the settings for applying a template to a timeline: a filter key string, optional music,
 * and lists of transition and per-clip parameters.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

import java.net.URL;
import java.util.ArrayList;

public class CXETimelineSetTimelineTemplateParameter {
    public String fliter;
    public MusicParameter music;
    public ArrayList<CXETimelineSetTrackTransitionFxParameter> transitionFx;
    public ArrayList<CXETimelineSetTrackClipParameter> clips;

    public CXETimelineSetTimelineTemplateParameter() {
        this.fliter = "";
        // music starts as null, and MusicParameter is a non-static inner class, so it is built
        // through createMusicParameter on an existing instance.
        this.music = null;
        this.transitionFx = new ArrayList<>();
        this.clips = new ArrayList<>();
    }

    public class MusicParameter {
        public MusicParameter() {
            this.identify = "";
            this.duration = 0.0;
            this.type = CXETimelineFileType.Unknown;
            // The default music volume is 0.2, and url is left null.
            this.volume = 0.2;
        }
        public URL url;
        public String identify;
        public double duration;
        public CXETimelineFileType type;
        public double volume;
    }
    public MusicParameter createMusicParameter() {
        return new MusicParameter();
    }
}
