/*
 * AppCompat image view that only adds a stored path string; setImgPath records the path without
 * loading anything, so the picture must be set through the usual ImageView setters.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CXECGImageView extends AppCompatImageView {
    private String imgPath = "";

    public CXECGImageView(Context context) {
        super(context);
    }

    public CXECGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CXECGImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
