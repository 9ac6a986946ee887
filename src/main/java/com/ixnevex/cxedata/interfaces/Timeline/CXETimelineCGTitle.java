/*
 * A CG text object that adds font, text, color, alignment, editability and line-count settings to
 * the base CG fields.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public class CXETimelineCGTitle extends CXETimelineCGObject {


    public CXETimelineCGTitle() {
        this.fontSize = 0.0f;
        this.fontName = "";
        // The font color defaults to 0xFFFFFFFF, with all bits set.
        this.fontColor = 0xFFFFFFFF;
        this.text = "";
        this.textRoate = 0.0f;
        this.textureName = "";
        this.backgroundColor = 0;
        // Left is also the value that CXETimelineCGAlignment.getEnum returns for unknown codes.
        this.textAlign = CXETimelineCGAlignment.Left;
        this.editable = true;
        this.lineNumbers = 0;
        this.fontFitSize = false;
    }

    public Float fontSize;
    public String fontName;
    public int fontColor;
    public String text;
    public Float textRoate;
    public String textureName;
    public int backgroundColor;
    public CXETimelineCGAlignment textAlign;
    public boolean editable; //可编辑的参数
    public int lineNumbers; //文字的行数设置 0为不起作用
    public boolean fontFitSize;
}
