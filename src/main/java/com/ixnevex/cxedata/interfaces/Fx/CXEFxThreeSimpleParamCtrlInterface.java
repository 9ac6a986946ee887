/*
 * Effect control with three float parameters, numbered 0 to 2, each with a getter and setter.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public interface CXEFxThreeSimpleParamCtrlInterface {
    // method
    float getParam0 ();
    void setParam0(float param0);
    float getParam1 ();
    void setParam1(float param1);
    float getParam2 ();
    void setParam2(float param2);
}
