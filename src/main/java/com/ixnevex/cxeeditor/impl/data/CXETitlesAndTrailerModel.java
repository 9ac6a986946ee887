package com.ixnevex.cxeeditor.impl.data;

/**
 * One title (opening) or trailer (closing) clip: an entry of titles/ or trailer/ infos.json, or a
 * local file (isLocal, whose pathName and imagePathName are the file's own path).
 */
public class CXETitlesAndTrailerModel {

    private String identifier;
    private String name;
    private String imagePathName;
    private String pathName;
    private double duration;
    private boolean local;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePathName() {
        return imagePathName;
    }

    public void setImagePathName(String imagePathName) {
        this.imagePathName = imagePathName;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
