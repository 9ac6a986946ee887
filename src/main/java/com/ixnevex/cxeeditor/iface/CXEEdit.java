package com.ixnevex.cxeeditor.iface;

import com.ixnevex.cxeeditor.impl.data.CXEWatermarkModel;

import java.util.Map;

/**
 * Obtained through CXEEditCreator by reflection. CXEEditImpl is the implementation, and its
 * initialize always returns true.
 */
public interface CXEEdit {
    /**
     * 初始化
     * @return 成功与否
     */
    boolean initialize();

    /**
     * 返回编辑入口页面的Activity
     * @return 编辑入口页面的Activity
     */
    Class activityClass();

    /**
     * 混编所有颜色
     * @param _colors 外部需要自动配置的颜色
     */
    void mixColor(Map<String, Integer> _colors);

    /**
     * 获取所有CXECXEEdit的颜色
     * @return CXECXEEdit所有颜色值
     */
    Map<String, Integer> colors();

    /**
     * 设置水印模式
     * @param waterMarkModel 水印模式
     */
    void setWaterMarkModel(CXEWatermarkModel waterMarkModel);
}
