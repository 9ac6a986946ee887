/*
 * Mask list entry wrapping a key and name, with flags choosing mosaic or blur and circle or
 * rectangle shape.
 */
package com.ixnevex.cxeeditor.impl.data;

/**
 * MaskFx项
 */

public class CXEMaskFxItem {
    public CXEFxItem base = new CXEFxItem();  //基本
    public boolean isMosaic = true; //类型
    public boolean isCircle = true; //尺寸

    CXEMaskFxItem() {
    }

    CXEMaskFxItem(String key, String name, boolean isMosaic, boolean isCircle) {
        base = new CXEFxItem(key, name);
        this.isMosaic = isMosaic;
        this.isCircle = isCircle;
    }
}
