/*
 * Undo record for mask adjustments at an index. It holds before and after values for a rectangle
 * mask and a circle mask, and is forwarded to adjustFxUndo or adjustFxRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMask;

class CXEUndoRedoAdjustFx extends CXEUndoRedoData{

    public int index;
    public CXEFxRectangleMask rectangleMaskBefore;
    public CXEFxRectangleMask rectangleMaskAfter;

    public CXEFxCircleMask circleMaskBefore;
    public CXEFxCircleMask circleMaskAfter;
    public CXEUndoRedoAdjustFx() {
        index = 0;
    }

    public void undo(){
        if(delegate != null){
           delegate.get().adjustFxUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().adjustFxRedo(this);
        }
    }
}
