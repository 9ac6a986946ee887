package com.ixnevex.cxeeditor.impl.net.bean;

/**
 * 文件下载接口请求bean类
 */
public class CXEDownloadRequestBean {
}
