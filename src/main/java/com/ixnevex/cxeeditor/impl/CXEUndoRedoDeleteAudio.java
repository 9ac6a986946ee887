/*
 * Undo record for deleting audio, holding position, index, uuid and two JSON snapshots, json (null
 * by default) and clip. It is forwarded to deleteAudioUndo or deleteAudioRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.util.UUID;

class CXEUndoRedoDeleteAudio extends CXEUndoRedoData{

    public double position;
    public int index;
    public CXEJsonNode json;
    public UUID uuid;
    public CXEJsonNode clip;

    public CXEUndoRedoDeleteAudio(){
        position = 0;
        index = 0;
        json = null;
    }

    public void undo(){
        if(delegate != null){
           delegate.get().deleteAudioUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().deleteAudioRedo(this);
        }
    }
}
