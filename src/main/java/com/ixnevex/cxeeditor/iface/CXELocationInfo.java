/*
 * An immutable pair of coordinates: the constructor sets both values and there are no setters.
 */
package com.ixnevex.cxeeditor.iface;

/**
 * A position in degrees; latitude comes before longitude.
 */
public class CXELocationInfo {
    private double latitude;
    private double longitude;

    public CXELocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
