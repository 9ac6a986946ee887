/*
 * Undo record for a change in a clip's geoinformation display status. It holds the index, optional
 * JSON (null by default) and both the old and new types, so one instance serves both directions
 * through changeClipAddressUndo and changeClipAddressRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDisplayStatusType;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

class CXEUndoRedoAddressClip extends CXEUndoRedoData{

    public int index;
    public CXEJsonNode json = null;
    public CXETimelineGeoinformationDisplayStatusType oldType;
    public CXETimelineGeoinformationDisplayStatusType newType;
    public CXEUndoRedoAddressClip() {
        index = 0;
    }

    public void undo(){
        if(delegate != null){
            delegate.get().changeClipAddressUndo(this);
        }
    }

    public void redo(){
        if(delegate != null){
            delegate.get().changeClipAddressRedo(this);
        }
    }
}
