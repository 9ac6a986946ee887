/*
 * Categories of effect; a Transition needs the neighbouring clips on both sides.
 */
package com.ixnevex.cxedata.interfaces.Fx;

// 切换（Transition）类型表示此类特效需要上下相邻片段才能确定是否使用
public enum CXEFxType {
    Unknown,
    Filter,
    Mask,
    Transition,// 切换类
    Matte
}
