/*
 * Undo record for deleting a CG track stored as JSON. Like the add record, it starts with a random
 * trackIdentify and the CG trackType, and it is forwarded to deleteCGUndo or deleteCGRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.util.UUID;

class CXEUndoRedoDeleteCG extends CXEUndoRedoData{

    public UUID trackIdentify;
    public CXETimelineTrackType trackType;
    public CXEJsonNode json;

    public CXEUndoRedoDeleteCG(){
        trackIdentify = UUID.randomUUID();
        trackType = CXETimelineTrackType.CG;
    }

    public void undo(){
        if(delegate != null){
           delegate.get().deleteCGUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().deleteCGRedo(this);
        }
    }
}
