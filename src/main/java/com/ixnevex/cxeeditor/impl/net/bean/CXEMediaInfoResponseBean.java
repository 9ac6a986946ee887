package com.ixnevex.cxeeditor.impl.net.bean;

/**
 * 获取媒资信息bean类
 */
public class CXEMediaInfoResponseBean {
}
