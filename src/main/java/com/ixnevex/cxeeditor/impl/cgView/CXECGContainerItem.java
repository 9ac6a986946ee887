/*
 * Pairs a view with its kind, rectangle and tag, starting Unknown with no view and an empty tag.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.graphics.RectF;
import android.view.View;

public class CXECGContainerItem {
    public CXECGContainerItemType type;
    public RectF rtItem;
    public View view;
    public String tag;

    public CXECGContainerItem(){
        type=CXECGContainerItemType.Unknown;
        rtItem=new RectF();
        view=null;
        tag="";
    }
}
