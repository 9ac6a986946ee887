/*
 * Undo record for cutting a clip, holding position, original duration, index and transition data,
 * and forwarded to cutClipUndo or cutClipRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.impl.utils.CXEUndoTransitionData;

class CXEUndoRedoCutClip extends CXEUndoRedoData{

    public double position;
    public double originalDuration;
    public int index;
    public CXEUndoTransitionData transitionData;

    public CXEUndoRedoCutClip(){
        position = 0;
        originalDuration = 0;
        // Unlike the 0 default in other records, index here starts at -1, which is never a list
        // position.
        index = -1;
    }

    public void undo(){
        if(delegate != null){
           delegate.get().cutClipUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().cutClipRedo(this);
        }
    }
}
