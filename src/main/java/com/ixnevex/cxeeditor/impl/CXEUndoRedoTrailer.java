/*
 * Undo/redo record for editing the trailer (outro) segment. It keeps the trailer JSON, the
 * transition-in time, the clip, its position and the prior transition state. Undo and redo forward
 * it to timelineUpdateTrailerUndo or timelineUpdateTrailerRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.iface.CXEEditClip;
import com.ixnevex.cxeeditor.impl.utils.CXEUndoTransitionData;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

// 片尾修改撤销重做数据
class CXEUndoRedoTrailer extends CXEUndoRedoData {
    // 片尾json字符串
    public CXEJsonNode json;
    // 转场In时间
    public double transitionIn;
    // 片尾过渡
    public CXEEditClip clip;
    // Clip位置
    public double position;
    // 转场前状态
    public CXEUndoTransitionData prevTransitionData;

    // 默认构造函数
    public CXEUndoRedoTrailer() {
        super();

        // clip stays null and position stays 0, because only these three fields are given explicit
        // defaults.
        json = null;
        prevTransitionData = null;
        transitionIn = 0;
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo() {
        if (delegate != null)
            delegate.get().timelineUpdateTrailerUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo() {
        if (delegate != null)
            delegate.get().timelineUpdateTrailerRedo(this);
    }
}
