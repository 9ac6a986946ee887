/*
 * Undo/redo record for a material's matte: it keeps the material index with the matte model from
 * before and after the change. Undo and redo forward the record to matterMatteUndo or
 * matterMatteRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.impl.data.CXEMatteModel;

/**
 * 素材遮罩Redo/Undo
 */
class CXEUndoRedoMatterMatteFx extends CXEUndoRedoData {
    // 素材序列
    public int index;
    // 改变前的遮罩参数信息
    public CXEMatteModel beforModel;
    // 改变后的遮罩参数信息
    public CXEMatteModel newModel;

    // 默认构造函数
    public CXEUndoRedoMatterMatteFx() {
        super();
        // -1 means no material index has been set yet.
        index = -1;
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo() {
        if (delegate != null)
            delegate.get().matterMatteUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo() {
        if (delegate != null)
            delegate.get().matterMatteRedo(this);
    }
}
