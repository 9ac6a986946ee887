/*
 * Records a trim edit on one clip: the time point before and after, and whether the in-point or
 * out-point moved. Undo and redo pass it to trimUndo or trimRedo.
 */
package com.ixnevex.cxeeditor.impl;

/**
 * 设置Trim
 */
class CXEUndoRedoTrim extends CXEUndoRedoData {
    // 修改前时间位置点
    public double originalValue;
    // 修改后时间位置点
    public double newValue;
    // trim in 还是 out
    public boolean trimin;
    // 视频时间线片段
    public int index;

    // 默认构造函数
    public CXEUndoRedoTrim() {
        super();
        originalValue = newValue = 0;
        // The defaults describe an in-point trim on no clip (index -1) with both times at 0.
        trimin = true;
        index = -1;
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo() {
        if (delegate != null)
            delegate.get().trimUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo() {
        if (delegate != null)
            delegate.get().trimRedo(this);
    }
}
