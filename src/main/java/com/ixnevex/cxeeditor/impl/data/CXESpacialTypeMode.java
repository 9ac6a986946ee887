package com.ixnevex.cxeeditor.impl.data;

import android.graphics.Bitmap;

/**
 * One tile of an effect panel (filter, mask, matte, transition, template, title, trailer): its
 * name and picture (a bitmap, else the resource res; a local entry loads from path).
 * canCheck, read from a list's first tile, says whether the panel takes a choice at all.
 */
public class CXESpacialTypeMode {

    private String name;
    private int res;
    private Bitmap bitmap;
    private String path;
    private boolean local;
    private boolean checked;
    private boolean canCheck = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCanCheck() {
        return canCheck;
    }

    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
    }
}
