package com.ixnevex.cxeeditor.impl.net.bean;

/**
 * 接口请求bean基类，T 为具体请求内容
 */
public class CXEBaseRequestBean<T> {
}
