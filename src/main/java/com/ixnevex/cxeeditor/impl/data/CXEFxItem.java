/*
 * Plain holder pairing an effect key with a display name, both empty by default.
 */
package com.ixnevex.cxeeditor.impl.data;

/**
 * Fx项
 *
 */

public class CXEFxItem {
    public String key = "";  //关键词
    public String name = ""; //名称

    CXEFxItem() {
    }

    CXEFxItem(String key, String name) {
        this.key = key;
        this.name = name;
    }
}
