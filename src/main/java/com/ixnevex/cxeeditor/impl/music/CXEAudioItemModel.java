/*
 * Holds the mutable state of one row in the audio chooser list. The adapter shows the name and the
 * length divided by 1000. The checked and playing flags decide which row icons appear, and
 * identify lets a row find its current index.
 */
package com.ixnevex.cxeeditor.impl.music;

public class CXEAudioItemModel {

    private String name;
    private String path;
    private long len;
    private boolean isChecked = false;
    private boolean bPlaying = false;
    /**
     * Defaults to the empty string rather than null, because the adapter copies it with new
     * String(...) when it binds the row.
     */
    private String identify = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLen() {
        return len;
    }

    public void setLen(long len) {
        this.len = len;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getIdentify() {
        return identify;
    }


    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public boolean isPlaying() {
        return bPlaying;
    }

    public void setPlaying(boolean playing) {
        bPlaying = playing;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
