package com.ixnevex.cxeeditor.impl;

/**
 * One camera effect in the recorder's effect list: its short name shown in the list, the full
 * name shown when it is picked, and whether it is the one in use.
 */
class CXECameraFxTypeModel {
    private String name;
    private String fullName;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
