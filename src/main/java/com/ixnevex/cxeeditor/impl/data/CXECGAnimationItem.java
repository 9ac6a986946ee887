/*
 * One template animation entry; size stays raw text for parseSize.
 */
package com.ixnevex.cxeeditor.impl.data;

public class CXECGAnimationItem {
    public int identifier;
    public String name;
    public String iconPath;
    public String templatePath;
    public String size;
}
