package com.ixnevex.cxedata.interfaces.Common

/**
 * Each entry carries a fixed integer code, 0 to 8 in declaration order.
 */
enum class Adaption(val rgb:Int){
    None(0),//不调整
    Vertical(1),//屏幕垂直比例调整
    Horianl(2),//屏幕水平比例调整
    Stretch(3),//拉伸屏幕
    Center(4),//保持原始大小
    VerticalScroll(5),//屏幕纵向滚动
    HorianlScroll(6),//屏幕水平滚动
    CustomCrop(7),//自定义裁切
    SystemPreset(8)//系统预设
}
