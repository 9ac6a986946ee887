/*
 * Top-level engine data: total duration, a global filter and matte fx, tracks reached by index or
 * as a list, and the same listener registration that clips use.
 */
package com.ixnevex.cxedata.interfaces.Engine;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;

import java.util.ArrayList;

public interface CXEEngineCoreData
{
    double getDuration();

    CXEFxObject getFilter();
    CXEFxObject getMatte();

    CXEEngineTrack getTrack(int trackIndex);

    int getTrackCount();

    ArrayList<CXEEngineTrack> getTrackArray();

    void addUpdateNoftiy(CXEEngineClipUpdateNotify notifiy);

    void removeUpdateNotify(CXEEngineClipUpdateNotify notifiy);

}
