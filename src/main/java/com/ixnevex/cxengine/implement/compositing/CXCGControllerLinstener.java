/*
 * Contract through which CXCGController gets all tracks and CG tracks, asks for a view of a track
 * or clip at a time, and wraps a rendered bitmap into a draw item.
 */
package com.ixnevex.cxengine.implement.compositing;

import android.graphics.Bitmap;
import android.view.View;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;

import java.util.List;

public interface CXCGControllerLinstener {
    public List<CXETimelineTrack> getTracks();
    public List<CXETimelineTrack> getCGTracks();
    public View generateViewByCGObject(CXETimelineTrack track, double timePosition, CXETimelineClip clip);
    public CXCGDataDrawBitmapItem generateDrawBitmapItem(Bitmap bitmap, CXETimelineTrack track, CXETimelineClip clip);
}
