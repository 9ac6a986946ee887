/*
 * Holds one rendered bitmap with the geometry getFrameBuffers needs: CG position and size, the
 * video size used for normalizing, and translation, scale and rotation applied about the CG
 * centre.
 */
package com.ixnevex.cxengine.implement.compositing;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SizeF;

public class CXCGDataDrawBitmapItem {
    public Bitmap bitmap;
    public PointF position;
    public SizeF cgSize;
    public SizeF mvSize;
    public Float translationX;
    public Float translationY;
    public Float scaleX;
    public Float scaleY;
    public Float rotation;

    public CXCGDataDrawBitmapItem(Bitmap bitmap, PointF position, SizeF cgSize, SizeF mvSize, Float translationX, Float translationY, Float scaleX, Float scaleY, Float rotation) {
        this.bitmap = bitmap;
        this.position = position;
        this.cgSize = cgSize;
        this.mvSize = mvSize;
        this.translationX = translationX;
        this.translationY = translationY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
    }
}
