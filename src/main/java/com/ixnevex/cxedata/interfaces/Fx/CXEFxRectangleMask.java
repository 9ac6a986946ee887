/*
 * Rectangle region given by its top-left point and size, scaled to the video size. The
 * constructor, setSize and clone all copy the PointF and SizeF they take, so a mask never shares
 * them with the caller. The public fields can still be reassigned directly, and that path makes no
 * copy.
 */
package com.ixnevex.cxedata.interfaces.Fx;

import android.graphics.PointF;
import android.util.SizeF;

public class CXEFxRectangleMask {
    // property
    // 矩形的区域 左上角， 大小 ,矩形的区域根据外部VideoSize 按比例换算
    public PointF topLeft;
    public SizeF size;

    // compose
    public CXEFxRectangleMask(PointF topLeft,SizeF size) {
        this.topLeft = new PointF(topLeft.x,topLeft.y);
        this.size = new SizeF(size.getWidth(),size.getHeight());
    }

    // method
    public void setSize(SizeF size) {
        // Copies the size so the caller's SizeF stays separate from this mask.
        this.size = new SizeF(size.getWidth(),size.getHeight());
    }

    @Override
    public CXEFxRectangleMask clone() {
        // The copies made here are copied once more by the constructor; the result shares nothing
        // with this mask.
        PointF topLeft = new PointF(this.topLeft.x, this.topLeft.y);
        SizeF size = new SizeF(this.size.getWidth(), this.size.getHeight());
        return new CXEFxRectangleMask(topLeft,size);
    }
}
