package com.ixnevex.cxeeditor.impl;

import java.io.Serializable;

/**
 * One clip the recorder made: its file, its length in milliseconds, the camera it came from (0 front,
 * 1 back) and where it was recorded. The recorder hands a list of them back under "list".
 */
public class CXEVideoNewBean implements Serializable {
    private String path;
    private int time;
    private int cameraPosition;
    private double latitude;
    private double longitude;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setCameraPosition(int cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
