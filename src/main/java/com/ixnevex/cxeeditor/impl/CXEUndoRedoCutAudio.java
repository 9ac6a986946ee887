/*
 * Undo record for cutting audio, holding uuid, cut position, the pre-cut duration and the track
 * JSON. It is forwarded to cutAudioUndo or cutAudioRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.util.UUID;

class CXEUndoRedoCutAudio extends CXEUndoRedoData{

    public UUID uuid;
    public double position;
    public double originalDuration;
    public CXEJsonNode track;

    CXEUndoRedoCutAudio(){
        position = 0;
        originalDuration = 0;
    }

    public void undo(){
        if(delegate != null){
           delegate.get().cutAudioUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().cutAudioRedo(this);
        }
    }
}
