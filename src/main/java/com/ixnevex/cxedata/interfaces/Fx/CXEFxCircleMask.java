/*
 * Circle region given by a center point and radius, scaled to the video size, whose constructor
 * and clone copy the center point so no two masks share one PointF.
 */
package com.ixnevex.cxedata.interfaces.Fx;

import android.graphics.PointF;

public class CXEFxCircleMask {
    // property
    // 圆形的区域 圆心， 半径 ,圆形的区域根据外部VideoSize 按比例换算
    public PointF center;
    public float radius;

    // compose
    public CXEFxCircleMask (PointF center, float radius) {
        // A fresh PointF stops later edits to the caller's point from moving this mask.
        this.center = new PointF(center.x, center.y);
        this.radius = radius;
    }
    // method
    @Override
    public CXEFxCircleMask clone() {
        // Passing the shared center is fine here because the constructor copies it.
        return new CXEFxCircleMask(this.center, this.radius);
    }
}
