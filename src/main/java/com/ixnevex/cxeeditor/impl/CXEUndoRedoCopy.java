/*
 * Undo record for a timeline copy, holding index, transition-out duration and transition Fx. Its
 * constructor only runs the base one, so type stays Unknown until it is set.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;

class CXEUndoRedoCopy extends CXEUndoRedoData{

    public int index;
    public double transitionOutDuration;
    public CXEFxObject transitionFx;

    CXEUndoRedoCopy() {
        super();
    }

    public void undo(){
        if(delegate != null){
            delegate.get().timelineCopyUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().timelineCopyRedo(this);
        }
    }
}
