/*
 * Undo/redo record for replacing an effect at a clip position. isInner chooses between the
 * inner-effect JSON pair and the transition-data pair, and the next clip's transition-in time is
 * stored before and after. Undo and redo pass the record to updateFxUndo or updateFxRedo.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.impl.utils.CXEUndoTransitionData;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

class CXEUndoRedoUpdateFx extends CXEUndoRedoData
{
    // 更新的Fx轨道的片段位置
    public int    index;
    // InnerFx嵌入式特效 还是 TransitionFx转场特效
    public boolean isInner;
    // 转场前后图像模式数据
    public CXEUndoTransitionData transitionDataBefore;
    public CXEUndoTransitionData transitionDataAfter;
    // InnerFx对象 切换之前/切换之后
    public CXEJsonNode innerFxBefore;
    public CXEJsonNode innerFxAfter;
    // 下一个Clip的转场in时间
    public double nextTransitionInBefore;
    public double nextTransitionInAfter;

    // 默认构造函数
    public CXEUndoRedoUpdateFx()
    {
        super();

        index    = -1;
        // The defaults describe an inner effect at no clip (index -1).
        isInner  = true;
        // -1 marks both next-clip transition-in times as not recorded.
        nextTransitionInBefore = nextTransitionInAfter = -1;
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo()
    {
        if(delegate != null)
            delegate.get().updateFxUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo()
    {
        if(delegate != null)
            delegate.get().updateFxRedo(this);
    }
}
