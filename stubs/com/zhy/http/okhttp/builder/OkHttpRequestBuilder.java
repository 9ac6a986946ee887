/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: the members the
 * project calls, handing every request on to okhttp3 through the client set by initClient.
 */
package com.zhy.http.okhttp.builder;

import okhttp3.Headers;
import okhttp3.Request;

/** Collects the url, headers and id of a request; build() makes the call to execute. */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected int id;
    protected final Headers.Builder headers = new Headers.Builder();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    public T addHeader(String key, String value) {
        headers.add(key, value);
        return (T) this;
    }

    protected abstract Request request();

    public RequestCall build() {
        return new RequestCall(request(), id);
    }
}
