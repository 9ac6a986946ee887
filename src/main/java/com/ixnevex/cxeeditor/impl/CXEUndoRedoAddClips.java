/*
 * Undo record for inserting clips. It holds the clip list with its position and index, plus
 * frontTransitionData and rearTransitionIn, and is forwarded to addClipUndo or addClipRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.iface.CXEEditClip;
import com.ixnevex.cxeeditor.impl.utils.CXEUndoTransitionData;

import java.util.List;

class CXEUndoRedoAddClips extends CXEUndoRedoData{

    public double position;
    public int index;
    public List<CXEEditClip> clips;
    public CXEUndoTransitionData frontTransitionData;
    public double rearTransitionIn;

    CXEUndoRedoAddClips(){
        position = 0;
        index = 0;
        rearTransitionIn = 0;
    }

    public void undo(){
        if(delegate != null){
           delegate.get().addClipUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().addClipRedo(this);
        }
    }
}
