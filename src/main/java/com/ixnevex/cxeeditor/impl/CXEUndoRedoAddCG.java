/*
 * Undo record for adding a CG track from JSON, forwarded to addCGUndo or addCGRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.util.UUID;

class CXEUndoRedoAddCG extends CXEUndoRedoData{

    public UUID trackIdentify;
    public CXETimelineTrackType trackType;
    public CXEJsonNode json;

    public CXEUndoRedoAddCG(){
        // Starts with a random UUID and the CG type; both fields are public, so the creator may
        // overwrite them.
        trackIdentify = UUID.randomUUID();
        trackType = CXETimelineTrackType.CG;
    }

    public void undo(){
        if(delegate != null){
           delegate.get().addCGUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().addCGRedo(this);
        }
    }
}
