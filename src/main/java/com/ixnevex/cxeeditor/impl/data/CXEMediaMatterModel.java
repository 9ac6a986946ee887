/*
 * A mutable bean for one picked item. The picker fills in its source, type and length; checked and
 * number hold its selection state. clone makes a field-by-field copy, and because every field is a
 * primitive or a String, changes to the copy do not reach the original.
 */
package com.ixnevex.cxeeditor.impl.data;

import com.ixnevex.cxedata.interfaces.Common.CXEPreparetValue;

import java.io.Serializable;

/**
 * One picture or video offered by the media picker. It travels between screens as a Serializable
 * extra ("listPhoto"); trimIn/trimOut (seconds) carry the range chosen in the trim view.
 */
public class CXEMediaMatterModel implements Serializable, Cloneable {

    private String url;
    private String imagePath = "";   // a video has none until the picker makes its thumbnail
    private String disPlayName;
    private String localIdentify;
    private boolean video;
    private boolean checked;
    private double duration = CXEPreparetValue.imageDuration;   //s; a picture shows for the default image length
    private double latitude;
    private double longitude;
    /**
     * Stays -1 until setNumber gives it a value.
     */
    private int number = -1;

    /**
     * Example: trimIn 2.0 and trimOut 7.5 keep a 5.5-second part of the clip.
     */
    public double trimIn;
    public double trimOut;
    public boolean isSelectetTrimVideo;
    public int trimVideoTimes;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDisPlayName() {
        return disPlayName;
    }

    public void setDisPlayName(String disPlayName) {
        this.disPlayName = disPlayName;
    }

    public String getLocalIdentify() {
        return localIdentify;
    }

    public void setLocalIdentify(String localIdentify) {
        this.localIdentify = localIdentify;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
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

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
