/*
 * Undo record for an audio add, holding position, track JSON, UUID and item. It passes itself to
 * addAudioUndo or addAudioRedo whenever its delegate reference is set.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.impl.music.CXEAudioItem;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.util.UUID;

class CXEUndoRedoAddAudio extends CXEUndoRedoData{

    public double position;
    public CXEJsonNode track;
    public UUID uuid;
    public CXEAudioItem item;
    public CXEUndoRedoAddAudio(){
        position = 0;
    }

    public void undo(){
        if(delegate != null){
           delegate.get().addAudioUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().addAudioRedo(this);
        }
    }
}
