/*
 * Records an effect duration change at one clip position, with the old and new times. Undo and
 * redo forward it to updateFxDurationUndo or updateFxDurationRedo.
 */
package com.ixnevex.cxeeditor.impl;

class CXEUndoRedoUpdateFxDuration extends CXEUndoRedoData
{
    // 片段位置索引
    public int    index;
    // 设置之前 和 设置之后
    public double oldTime;
    public double newTime;

    // 默认构造函数
    public CXEUndoRedoUpdateFxDuration()
    {
        super();

        // -1 means no clip position has been set, and oldTime and newTime default to 0.
        index = -1;
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo()
    {
        if(delegate != null)
            delegate.get().updateFxDurationUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo()
    {
        if(delegate != null)
            delegate.get().updateFxDurationRedo(this);
    }
}
