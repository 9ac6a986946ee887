/*
 * Undo record for a volume change on the item identified by uuid and track type. before and after
 * both default to 0, so the creator must set them.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;

import java.util.UUID;

class CXEUndoRedoClipVolume extends CXEUndoRedoData{

    public UUID uuid;
    public CXETimelineTrackType type;
    public double before;
    public double after;

    CXEUndoRedoClipVolume(){
        before = 0;
        after = 0;
    }

    public void undo(){
        if(delegate != null){
           delegate.get().clipVolumeUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().clipVolumeRedo(this);
        }
    }
}
