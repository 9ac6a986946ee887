package com.ixnevex.cxeeditor.impl.net.netutils;

import okhttp3.ResponseBody;

/**
 * 成功与错误回调接口
 */
public interface CXEOnSuccessAndFaultListener {
    /**
     * 接口返回结果成功回调
     */
    void onSuccess(String resultString);

    /**
     * 接口返回结果成功回调
     */
    void onResponse(ResponseBody resultString);

    /**
     * 链接错误失败回调
     */
    void onFault(String errorMsg);
}
