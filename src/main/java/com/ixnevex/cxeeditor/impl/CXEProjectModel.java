/*
 * Holds one project row as a Serializable bean, which lets addProject put it in the insert
 * broadcast's intent. CXEProjectManager fills it from cxe_project and writes it back, and the
 * adapter reads it for display. Dates are epoch milliseconds stored as text and duration is a
 * double. The bitmap, when set, takes priority over file-based thumbnails.
 */
package com.ixnevex.cxeeditor.impl;

import android.graphics.Bitmap;

import java.io.Serializable;

 class CXEProjectModel implements Serializable {

    /**
     * Database row id, or -1 after a failed insert in addProject.
     */
    private int id;
    private String name;
    /**
     * Refreshed by every update method in CXEProjectManager; the adapter parses it with
     * Long.parseLong.
     */
    private String modifyDate;

    private String length;
    /* 工程保存的UUID */
    private String uuid;
    /* save 文件路径 */
    private String dataFile;
    /* 工程默认缩略图路径 */
    private String img;
    /* 工程创建日期 */
    private String creteDate;
    /* 时长 */
    private double duration;
    /* 保存状态 */
    private int saved;
    /* 第一张图片 */
    private String firstPath;

    /**
     * The adapter checks this first; when it is non-null it is shown directly and no file is
     * loaded.
     */
    private Bitmap bitmap;
    /* 工程编辑时候的屏幕尺寸 */
    private int screenType;

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public void setFirstPath(String firstPath) {
        this.firstPath = firstPath;
    }

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }

    public String getCreteDate() {
        return creteDate;
    }

    public void setCreteDate(String creteDate) {
        this.creteDate = creteDate;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getDataFile() {
        return dataFile;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImg() {
        // A null image is reported as a fixed fallback string, so callers never receive null and
        // the null tests in CXEProjectManager always proceed.
        return img == null ? "http://img0.imgtn.bdimg.com/it/u=3038705115,3265351627&fm=21&gp=0.jpg" : img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
