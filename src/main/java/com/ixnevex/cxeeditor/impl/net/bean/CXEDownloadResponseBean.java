package com.ixnevex.cxeeditor.impl.net.bean;

/**
 * 文件下载响应bean类
 */
public class CXEDownloadResponseBean {
}
