/*
 * Undo/redo record for editing the titles (intro) segment. It keeps the titles JSON, the
 * transition-out time, the related clip and the transition state from before the edit. Undo and
 * redo forward it to timelineUpdateTitlesUndo or timelineUpdateTitlesRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.iface.CXEEditClip;
import com.ixnevex.cxeeditor.impl.utils.CXEUndoTransitionData;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

/**
 * 片头修改撤销重做数据
 */
class CXEUndoRedoTitles extends CXEUndoRedoData {
    // 片头json字符串
    public CXEJsonNode json;
    // 转场Out时间
    public double transitionOut;
    // 片头过渡
    public CXEEditClip clip;
    // 转场前状态
    public CXEUndoTransitionData prevTransitionData;

    // 默认构造函数
    public CXEUndoRedoTitles() {
        super();

        // clip and prevTransitionData are left null, and transitionOut is 0 until recorded.
        json = null;
        transitionOut = 0;
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo() {
        if (delegate != null)
            delegate.get().timelineUpdateTitlesUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo() {
        if (delegate != null)
            delegate.get().timelineUpdateTitlesRedo(this);
    }
}
