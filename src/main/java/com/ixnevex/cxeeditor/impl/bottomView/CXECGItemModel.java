package com.ixnevex.cxeeditor.impl.bottomView;

import android.graphics.Bitmap;

/**
 * One tile of a caption/animation row: a decoded picture (bm), else an asset path shown in its
 * place.
 */
public class CXECGItemModel {

    private String path;
    private Bitmap bm;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBm() {
        return bm;
    }

    public void setBm(Bitmap bm) {
        this.bm = bm;
    }
}
