/*
 * Render state for an effect segment being output: in point, out point, current output time and
 * progress from 0 to 1.
 */
package com.ixnevex.cxedata.interfaces.Fx;

import com.ixnevex.cxedata.interfaces.Position.CXEPosition;

// 用于输出时的渲染状态
public interface CXEFxRenderStateInerface {
    // property
    double getRenderIn (); // 当前渲染特效片段的入点
    /**
     * Setters take a CXEPosition while getters return double, so the implementation converts
     * between the two.
     */
    void setRenderIn (CXEPosition renderIn);
    double getRenderOut (); // 当前渲染特效片段的出点
    void setRenderOut (CXEPosition renderOut);
    double getRenderPos (); // 当前渲染的输出时间
    void setRenderPos(CXEPosition renderPosition);
    double getProgress (); // 当前渲染的进度[0,1]
    void setProgress(double progress);
}
