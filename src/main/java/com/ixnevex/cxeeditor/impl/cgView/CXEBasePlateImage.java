/*
 * Holds one plate image: its asset base name and its rectangle in fractions.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.graphics.RectF;

public class CXEBasePlateImage {
    public String image;
    public RectF rect;

    public CXEBasePlateImage(){
        image="";
        rect=new RectF();
    }
}
