/*
 * Holds a geoinformation overlay's settings: display status, kind, address and date text, latitude
 * and longitude, on-screen position and size, and opacity. clone builds a new object and copies
 * each field, with new point and size instances, so the copy can be edited without changing the
 * original.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

import android.graphics.PointF;
import android.util.SizeF;

public class CXETimelineGeoinformationDescription {

    /**
     * The defaults are status Unknown, kind Address, empty strings, a zero point, zero size and
     * coordinates, and full opacity.
     */
    public CXETimelineGeoinformationDescription() {
        this.displayStatusType = CXETimelineGeoinformationDisplayStatusType.Unknown;
        this.type = CXETimelineGeoinformationType.Address;
        this.address = "";
        this.date = "";
        this.position = new PointF();
        this.size = new SizeF(0, 0);
        this.opacity = 1.0f;
        this.latitude = 0.0;
        this.longitude = 0.0;
    }

    /**
     * clone builds through the constructor instead of super.clone(), and the class does not
     * implement Cloneable.
     */
    @Override public CXETimelineGeoinformationDescription clone() {
        CXETimelineGeoinformationDescription description = new CXETimelineGeoinformationDescription();
        description.displayStatusType = this.displayStatusType;
        description.type = this.type;
        description.address = new String(this.address);
        description.date = new String(this.date);
        // position and size must be non-null here, because clone reads their fields directly.
        description.position = new PointF(this.position.x, this.position.y);
        description.size = new SizeF(this.size.getWidth(), this.size.getHeight());
        description.opacity = this.opacity;
        description.latitude = this.latitude;
        description.longitude = this.longitude;
        return description;
    }

    public CXETimelineGeoinformationDisplayStatusType displayStatusType;
    public CXETimelineGeoinformationType type;

    public String address;
    public String date;

    public double latitude;
    public double longitude;

    public PointF position;
    public SizeF size;
    public float opacity;
}
