/*
 * Undo/redo record for swapping two video clips: it keeps the front and rear clip positions plus
 * transition data for each clip's own effects and filters. Undo and redo each hand the whole
 * record to the delegate's exchangeClipUndo or exchangeClipRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.impl.utils.CXEUndoTransitionData;

/**
 * 片段交换的Redo/Undo
 */
class CXEUndoRedoExchangeClip extends CXEUndoRedoData {
    // 候选编辑视频片段前一个索引
    public int frontIndex;
    // 候选编辑视频片段后一个索引
    public int rearIndex;
    // 交换视频片段的自身特效滤镜等RedoUndo处理数据
    public CXEUndoTransitionData effectClips[];

    // 默认构造函数
    public CXEUndoRedoExchangeClip() {
        // Both indices start at -1 to mean no swap has been recorded yet, and the empty array
        // keeps effectClips from being null.
        super();

        // 候选编辑视频片段前一个索引
        frontIndex = -1;
        // 候选编辑视频片段后一个索引
        rearIndex  = -1;
        // 交换视频片段的自身特效滤镜等RedoUndo处理数据
        effectClips = new CXEUndoTransitionData[0];
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo() {
        if(delegate != null)
            delegate.get().exchangeClipUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo() {
        if(delegate != null)
            delegate.get().exchangeClipRedo(this);
    }
}
