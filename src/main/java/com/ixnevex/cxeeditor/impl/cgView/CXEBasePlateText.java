/*
 * Holds one text slot of a plate: colour, defaulting to white, font, rotation and a rectangle
 * relative to the plate image.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.graphics.Color;
import android.graphics.RectF;

public class CXEBasePlateText {
    public int textColor;
    public String fontName;
    public RectF rect;
    public float rotation;

    public  CXEBasePlateText(){

        textColor=Color.WHITE;
        fontName="";
        rotation=0.0f;
        rect=new RectF();
    }

}
