/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: the members the
 * project calls, handing every request on to okhttp3 through the client set by initClient.
 */
package com.zhy.http.okhttp.builder;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    protected Request request() {
        return new Request.Builder().url(url).headers(headers.build()).get().build();
    }
}
