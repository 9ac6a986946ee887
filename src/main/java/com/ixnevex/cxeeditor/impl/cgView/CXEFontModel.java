package com.ixnevex.cxeeditor.impl.cgView;

import android.graphics.Typeface;

/**
 * One font tile of the caption panel: a sample name drawn in its typeface.
 */
public class CXEFontModel {

    private String name;
    private Typeface typeface;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
