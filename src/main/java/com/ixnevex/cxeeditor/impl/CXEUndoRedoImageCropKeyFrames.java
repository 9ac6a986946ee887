/*
 * Keeps a clip index with its crop key-frame lists from before and after an edit. Undo passes the
 * record to imageCropKeyFramesUndo and redo passes it to imageCropKeyFramesRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame;

import java.util.ArrayList;

/**
 * No constructor sets these fields, so index starts at 0 and both lists start as null until the
 * caller fills them.
 */
class CXEUndoRedoImageCropKeyFrames extends CXEUndoRedoData
{
    // 视频片段索引
    public int    index;
    // 编辑前裁剪关键帧集合
    public ArrayList<CXImageCropKeyFrame>  keyFramesOld;
    // 编辑产生的新的裁剪关键帧集合
    public ArrayList<CXImageCropKeyFrame>  keyFramesNew;

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo()
    {
        if(delegate != null)
            delegate.get().imageCropKeyFramesUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo()
    {
        if(delegate != null)
            delegate.get().imageCropKeyFramesRedo(this);
    }
}
