/*
 * Undo record for deleting a clip, holding its index, its JSON (null by default),
 * prevTransitionData and nextTransitionIn. It is passed to deleteClipUndo or deleteClipRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.impl.utils.CXEUndoTransitionData;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

class CXEUndoRedoDeleteClip extends CXEUndoRedoData{

    public int index;
    public CXEJsonNode json;
    public CXEUndoTransitionData prevTransitionData;
    public double nextTransitionIn;

    CXEUndoRedoDeleteClip(){
        json = null;
        index = 0;
        nextTransitionIn = 0;
    }

    public void undo(){
        if(delegate != null){
           delegate.get().deleteClipUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().deleteClipRedo(this);
        }
    }
}
