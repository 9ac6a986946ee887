package com.ixnevex.cxeeditor.impl.net.bean;

/**
 * 获取媒资信息请求bean类
 */
public class CXEMediaInfoRequestBean {
}
