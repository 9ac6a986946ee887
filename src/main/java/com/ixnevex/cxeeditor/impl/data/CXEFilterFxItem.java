/*
 * Wraps a CXEFxItem from name and value with a full name and an int image; constructors are
 * package-private.
 */
package com.ixnevex.cxeeditor.impl.data;

public class CXEFilterFxItem {
    public CXEFxItem base = new CXEFxItem();
    public String fullName = "";
    public int image;

    CXEFilterFxItem() {
    }

    CXEFilterFxItem(String name, String value, String fullName, int image) {
        this.base = new CXEFxItem(name, value);
        this.fullName = fullName;
        this.image = image;
    }
}
