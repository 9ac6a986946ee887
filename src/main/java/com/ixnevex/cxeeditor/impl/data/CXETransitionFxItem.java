/*
 * Holds one transition choice: a CXEFxItem built from its name and icon, plus an int image, an int
 * type, and a duration defaulting to CXEPreparetValue.transitionDuration.
 */
package com.ixnevex.cxeeditor.impl.data;

import com.ixnevex.cxedata.interfaces.Common.CXEPreparetValue;

/**
 * Transition 项
 */
public class CXETransitionFxItem {

    /**
     * 基类型
    * */
    public CXEFxItem base = new CXEFxItem();

    /**
     * 图片
     */
    public int image = 0;

    /**
     * 类型
     */
    public int type = 0;

    /**
     * 持续时间
     */
    public double duration = CXEPreparetValue.transitionDuration;


    CXETransitionFxItem() {
        super();
    }
    /**
     * Package-private, so only same-package code creates items; it replaces base with a new
     * CXEFxItem from fxname and icon.
     */
    CXETransitionFxItem(String fxname, String icon, int image, int type, double duration) {
        super();
        this.base = new CXEFxItem(fxname, icon);
        this.image = image;
        this.type = type;
        this.duration = duration;
    }

}
