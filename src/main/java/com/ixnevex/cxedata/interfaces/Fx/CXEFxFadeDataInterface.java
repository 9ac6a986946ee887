/*
 * Fade data whose position property is relative time within a transition.
 */
package com.ixnevex.cxedata.interfaces.Fx;

// 用于淡入/淡出相关效果的接口
public interface CXEFxFadeDataInterface extends  CXEFxObjectData {
    // 提供相对时间，只与切换类型效果有关系，时间范围[0,1]
    double getPosition();
    void setPosition(double position);
}
