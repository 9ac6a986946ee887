package com.ixnevex.cxeeditor.impl.net.netapi;

/**
 * BaseURL管理类
 */
public class CXEURLConstant {

    /**
     * 请求的基础URL
     */
    public static String BASE_URL = "http://172.16.128.122:19217";
}
