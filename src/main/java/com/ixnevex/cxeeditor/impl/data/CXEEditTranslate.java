/*
 * Converts between timeline clip handles and clip data, and turns selected media models into edit
 * clips.
 */
package com.ixnevex.cxeeditor.impl.data;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxeeditor.iface.CXEEditClip;
import com.ixnevex.cxeeditor.iface.CXEEditClipType;

import java.util.ArrayList;
import java.util.List;

public class CXEEditTranslate {
    /**
     * The handle must really be a CXETimelineClip, otherwise the cast throws ClassCastException.
     */
    public static CXETimelineClip clipHandle2Data(CXETimelineClipDataHandle handle) {
        return (CXETimelineClip)handle;
    }

    /**
     * No conversion is needed because a clip already is a handle.
     */
    public static CXETimelineClipDataHandle clipData2Handle(CXETimelineClip clip) {
        return clip;
    }

    /**
     * A null list gives an empty result; each model yields one clip in order, typed Video when
     * isVideo is true and Image otherwise.
     */
    public static List<CXEEditClip> selectedClips2EditClips(List<CXEMediaMatterModel> clips) {
        List<CXEEditClip> editClips = new ArrayList<CXEEditClip>();
        if (clips != null) {
            for (CXEMediaMatterModel item : clips) {
                CXEEditClip clip = new CXEEditClip();
                clip.path = item.getUrl();
                clip.trimIn = item.trimIn;
                clip.trimOut = item.trimOut;
                clip.latitude = item.getLatitude();
                clip.longitude = item.getLongitude();
                clip.duration = item.getDuration();
                clip.type = (item.isVideo()) ? CXEEditClipType.Video : CXEEditClipType.Image;

                editClips.add(clip);
            }
        }

        return editClips;
    }
}
