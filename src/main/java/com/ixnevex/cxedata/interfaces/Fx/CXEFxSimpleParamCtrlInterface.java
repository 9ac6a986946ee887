/*
 * Effect control made up of a single float parameter.
 */
package com.ixnevex.cxedata.interfaces.Fx;

// 只有一个简单参数
public interface CXEFxSimpleParamCtrlInterface {
    // property
    float getSimpleParamCtrl();
    void setSimpleParamCtrl(float simpleParamCtrl);
}
