/*
 * Undo record for trimming an audio clip, passed whole to the delegate's trim handlers along with
 * the track, UUID and old and new values; trimin, true by default, selects the in-point case.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.util.UUID;

class CXEAudioUndoRedoTrim extends CXEUndoRedoData {
    public CXEJsonNode track;

    public UUID uuid;

    public double originalValue = 0.0;
    public double newValue = 0.0;

    public boolean trimin = true;

    @Override
    public void undo() {
        if (delegate != null) {
            delegate.get().trimAudioUndo(this);
        }
    }

    @Override
    public void redo() {
        if (delegate != null) {
            delegate.get().trimAudioRedo(this);
        }
    }
}
