/*
 * Keeps the effect-track JSON from before and after a background-music setting change. Undo hands
 * the record to timelineUpdateBackgroundMusicUndo and redo hands it to
 * timelineUpdateBackgroundMusicRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

class CXEUndoRedoTimelineUpdateBackgroundMusic extends CXEUndoRedoData
{
    // 配置背景音乐参数前保存的原始的效果轨道Json数据（nil则代表配置的参数将删除背景音乐配置项）
    public CXEJsonNode  jsonTrackBefore;
    // 配置背景音乐参数后保存的原始的效果轨道Json数据
    public CXEJsonNode  jsonTrackAfter;

    // 默认构造函数
    public CXEUndoRedoTimelineUpdateBackgroundMusic()
    {
        super();

        // Both snapshots start as null. A before value still null when undo runs carries the
        // meaning given on the field.
        jsonTrackBefore = null;
        jsonTrackAfter  = null;
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo()
    {
        if(delegate != null)
            delegate.get().timelineUpdateBackgroundMusicUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo()
    {
        if(delegate != null)
            delegate.get().timelineUpdateBackgroundMusicRedo(this);
    }
}
