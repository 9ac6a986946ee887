/*
 * Record for one asset texture, holding its display name and its file name without extension, both
 * empty by default.
 */
package com.ixnevex.cxeeditor.impl.cgView;

/* CG纹理项 */
public class CXECGTextureItem {
    public String name;  // 名称
    public String image; // 记录名

    public CXECGTextureItem() {
        name = "";
        image = "";
    }
}
