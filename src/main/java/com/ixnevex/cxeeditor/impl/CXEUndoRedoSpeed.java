/*
 * Records one clip's playback speed before and after a change. Undo and redo pass the record to
 * changeSpeedUndo or changeSpeedRedo.
 */
package com.ixnevex.cxeeditor.impl;

/**
 * No constructor is declared, so index and both speeds default to 0 until set.
 */
class CXEUndoRedoSpeed extends CXEUndoRedoData {

    // 对应片段位置索引
    public int index;
    // Old Speed
    public double oldSpeed;
    // New Speed
    public double newSpeed;

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo() {
        if (delegate != null)
            delegate.get().changeSpeedUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo() {
        if (delegate != null)
            delegate.get().changeSpeedRedo(this);
    }
}
