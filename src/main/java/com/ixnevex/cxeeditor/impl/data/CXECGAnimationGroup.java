/*
 * Holds one animation group parsed from the template, with its items.
 */
package com.ixnevex.cxeeditor.impl.data;

import java.util.ArrayList;

public class CXECGAnimationGroup {
    public int identifier;
    public String name;
    public String iconPath;
    public ArrayList<CXECGAnimationItem> items;
}
