/*
 * Records the timeline matte settings before and after an update: the matte key, the stencil image
 * name and the keep-alpha (color-mix) flag. Undo sends the record to timelineUpdateMatteUndo and
 * redo sends it to timelineUpdateMatteRedo, where the delegate applies one side.
 */
package com.ixnevex.cxeeditor.impl;

/**
 * 时间线相关设置Matte
 */
class CXEUndoRedoTimelineUpdateMatte extends CXEUndoRedoData
{
    // 设置参数前 Matte遮罩Key
    public String matteKeyBefore;
    // 设置参数后 Matte遮罩Key
    public String matteKeyAfter;
    // 设置参数前 stencilImage名称
    public String matteStencilImageBefore;
    // 设置参数后 stencilImage名称
    public String matteStencilImageAfter;
    // 设置参数前 MatteColorMixEnable-拾色混合开关
    public Boolean matteKeepAlphaBefore;
    // 设置参数后 MatteColorMixEnable-拾色混合开关
    public Boolean matteKeepAlphaAfter;

    // 默认构造函数
    public CXEUndoRedoTimelineUpdateMatte()
    {
        super();

        // Names start as empty strings so that no field is null.
        matteKeyBefore = "";
        matteKeyAfter  = "";
        matteStencilImageBefore = "";
        matteStencilImageAfter  = "";
        // The chained assignment autoboxes false into both Boolean fields, so neither flag starts
        // as null.
        matteKeepAlphaBefore = matteKeepAlphaAfter = false;
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo()
    {
        if(delegate != null)
            delegate.get().timelineUpdateMatteUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo()
    {
        if(delegate != null)
            delegate.get().timelineUpdateMatteRedo(this);
    }
}
