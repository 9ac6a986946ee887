package com.ixnevex.cxeeditor.impl.bottomView;

import android.graphics.Bitmap;

/**
 * One entry of a bottom-menu sub-function row: a name and an icon (resId, or bitmap when resId is
 * 0), selected while it is the current choice.
 */
public class CXESubFunctionItemModel {

    private String name;
    private int resId;
    private Bitmap bitmap;
    private boolean selected;
    private boolean valid = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isValid() {
        return valid;
    }
}
