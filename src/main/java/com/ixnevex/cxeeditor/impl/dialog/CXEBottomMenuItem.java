/*
 * Holds the text and colour of one CXEBottomMenu row; items are made only inside the package,
 * through appendItem.
 */
package com.ixnevex.cxeeditor.impl.dialog;

import android.graphics.Color;

/**
 * One row of CXEBottomMenu: its text and text colour.
 */
public class CXEBottomMenuItem {
    private final String text;
    /**
     * Rows stay black unless setTextColor changes them.
     */
    private int textColor = Color.BLACK;

    CXEBottomMenuItem(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    String getText() {
        return text;
    }

    int getTextColor() {
        return textColor;
    }
}
