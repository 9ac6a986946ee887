package com.ixnevex.cxeeditor.impl.cgView;

/**
 * One texture tile of the caption panel: the texture's name (bmName) and its label.
 */
public class CXETextureModel {

    private String bmName;
    private String textName;
    private boolean checked;

    public String getBmName() {
        return bmName;
    }

    public void setBmName(String bmName) {
        this.bmName = bmName;
    }

    public String getTextName() {
        return textName;
    }

    public void setTextName(String textName) {
        this.textName = textName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
