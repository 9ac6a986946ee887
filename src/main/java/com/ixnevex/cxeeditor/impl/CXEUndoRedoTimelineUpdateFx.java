/*
 * Records a timeline effect-filter key before and after a parameter update. Undo and redo pass it
 * to timelineUpdateFxUndo or timelineUpdateFxRedo.
 */
package com.ixnevex.cxeeditor.impl;

/**
 * 特效相关参数更新
 */
class CXEUndoRedoTimelineUpdateFx extends CXEUndoRedoData {
    // 设置参数前 特效滤镜Key
    public String fxKeyBefore;
    // 设置参数后 特效滤镜Key
    public String fxKeyAfter;

    // 默认构造函数
    public CXEUndoRedoTimelineUpdateFx() {
        super();
        // Keys start as empty strings rather than null.
        fxKeyBefore = "";
        fxKeyAfter = "";
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo() {
        if (delegate != null)
            delegate.get().timelineUpdateFxUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo() {
        if (delegate != null)
            delegate.get().timelineUpdateFxRedo(this);
    }

}
