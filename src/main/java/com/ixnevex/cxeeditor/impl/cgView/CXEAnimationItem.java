/*
 * Holds one animation's base file name and category, blank by default.
 */
package com.ixnevex.cxeeditor.impl.cgView;

public class CXEAnimationItem {
    public String name;
    public CXEAnimationType type;

    public CXEAnimationItem(){
        name="";
        type=CXEAnimationType.Unknown;
    }
}
