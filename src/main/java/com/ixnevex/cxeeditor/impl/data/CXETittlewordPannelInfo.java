package com.ixnevex.cxeeditor.impl.data;

/**
 * 标题字 Titleword 信息集。
 */
public class CXETittlewordPannelInfo {

    //字体
    public String font;

    //颜色
    public int    color;

    //效果
    public String textureName;
}
