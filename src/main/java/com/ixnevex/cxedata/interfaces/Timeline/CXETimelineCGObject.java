/*
 * A base data holder for CG objects: a typed, identified item with size, position, timing,
 * transform, stroke and shadow fields, all public and mutable.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

import android.graphics.PointF;
import android.util.SizeF;

import java.util.UUID;

public class CXETimelineCGObject {

    /**
     * Each new object gets a fresh random UUID and neutral values: full opacity, unit scale, zero
     * rotation and translation, zero-size geometry and zero stroke width.
     */
    public CXETimelineCGObject() {
        // The subclass constructors in this package leave type as Unknown, so it must be set
        // separately to match the subclass.
        this.type = CXETimelineCGType.Unknown;
        this.identify = UUID.randomUUID();
        this.size = new SizeF(0, 0);
        this.position = new PointF(0, 0);
        this.beginTime = 0.0;
        this.duration = 0.0;
        this.opacity = 1.0f;
        this.rotation = 0.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.translationX = 0.0f;
        this.translationY = 0.0f;
        this.strokeWidth = 0.0f;
        this.strokeColor = 0;
        this.shadowColor = 0;
        this.shadowOpacity = 1.0f;
        this.shadowOffset = new SizeF(0, 0);
    }

    public CXETimelineCGType type;
    public UUID identify;

    public SizeF size;
    public PointF position;

    // timing
    public Double beginTime;
    public Double duration;

    public Float opacity;
    public Float rotation;
    public Float scaleX;
    public Float scaleY;
    public Float translationX;
    public Float translationY;

    // stroke and shadow
    public Float strokeWidth;
    /**
     * Colors are stored as plain ints and default to 0, unlike the boxed Float fields.
     */
    public int strokeColor;
    public int shadowColor;
    public Float shadowOpacity;
    public SizeF shadowOffset;
}
