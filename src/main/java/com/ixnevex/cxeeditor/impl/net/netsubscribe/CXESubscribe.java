/*
 * Offers one static method that takes a host URL and an RxJava observer of raw response bodies.
 */
package com.ixnevex.cxeeditor.impl.net.netsubscribe;

import io.reactivex.observers.DisposableObserver;

import okhttp3.ResponseBody;

/**
 * 订阅管理类：可将发送请求部分与不重复代码进行封装
 */
public class CXESubscribe {

    public static void downloadMedia(String hostUrl, DisposableObserver<ResponseBody> subscriber) {
    }

}
