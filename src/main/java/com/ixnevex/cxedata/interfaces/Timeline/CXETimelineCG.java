/*
 * Declares a CG layer contract: a list of graphic objects created by type through addObject, plus
 * the layer's size, a separate MV size, a list of points, and translation, rotation, scale and
 * text rotation. Transform values are boxed Float, so they can hold null.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

import android.graphics.PointF;
import android.util.SizeF;

import java.util.ArrayList;

public interface CXETimelineCG {

    ArrayList<CXETimelineCGObject> getObjects();
    CXETimelineCGObject addObject(CXETimelineCGType type);

    SizeF getSize();
    void setSize(SizeF value);

    SizeF getMVSize();
    void setMVSize(SizeF value);

    ArrayList<PointF> getPositions();
    void setPositions(ArrayList<PointF> value);

    Float getTranslationX();
    void setTranslationX(Float value);

    Float getTranslationY();
    void setTranslationY(Float value);

    Float getRotation();
    void setRotation(Float value);

    Float getScaleX();
    void setScaleX(Float value);

    Float getScaleY();
    void setScaleY(Float value);

    Float getTextRoate();
    void setTextRoate(Float value);
}
