/*
 * Records a subtitle (CG) track's effect JSON together with the track's identifier and type. Undo
 * and redo forward the record to updateCGUndo or updateCGRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.util.UUID;

class CXEUndoRedoUpdateCG extends CXEUndoRedoData
{
    // 轨道标识符（CG识别ID）
    public UUID trackIdentify;
    // 轨道类型（通常是CXETimelineTrackType::CG）
    public CXETimelineTrackType trackType;
    // 字幕Effect效果设置的Json
    public CXEJsonNode json;

    // 默认构造函数
    public CXEUndoRedoUpdateCG()
    {
        super();

        // A fresh random UUID keeps trackIdentify non-null before the real track id is assigned.
        // trackType defaults to CG.
        trackIdentify = UUID.randomUUID();
        trackType = CXETimelineTrackType.CG;
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo()
    {
        if(delegate != null)
            delegate.get().updateCGUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo()
    {
        if(delegate != null)
            delegate.get().updateCGRedo(this);
    }
}
