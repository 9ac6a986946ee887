package com.ixnevex.cxeeditor.impl;

import android.graphics.Bitmap;

/**
 * One folder of the media picker: its path, the first picture in it, how many files it holds and
 * the title shown for it. The name is the last part of the path, with its leading "/".
 */
public class CXEMatterFloder {
    public String title;
    private String dir;
    private String name;
    private String firstImagePath;
    private int count;
    private Bitmap bitmap;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
        this.name = dir.substring(Math.max(0, dir.lastIndexOf("/")));
    }

    public String getName() {
        return name;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
