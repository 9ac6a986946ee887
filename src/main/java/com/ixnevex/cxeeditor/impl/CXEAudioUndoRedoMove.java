/*
 * Undo record for moving an audio clip: it stores the track node, the clip UUID and the old and
 * new position values, and hands itself to the delegate's move handlers; with no delegate, nothing
 * happens.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.util.UUID;

class CXEAudioUndoRedoMove extends CXEUndoRedoData {
    public CXEJsonNode track;

    public UUID uuid;

    public double originalValue = 0.0;
    public double newValue = 0.0;

    @Override
    public void undo() {
        if (delegate != null) {
            delegate.get().moveAudioUndo(this);
        }
    }

    @Override
    public void redo() {
        if (delegate != null) {
            delegate.get().moveAudioRedo(this);
        }
    }
}
