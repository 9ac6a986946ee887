/*
 * Callbacks for font-code, color and texture-path changes and for the OK tap.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

public interface CXEClipTextViewListener {
    //字体的编号改变
    void fontChange(int fontCode);
    //OK点击
    void okClick();
    //颜色改变
    void colorChange(int color);
    //纹理改变
    void textureChange(String fullPath);
}
