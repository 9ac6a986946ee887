/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: the members the
 * project calls, handing every request on to okhttp3 through the client set by initClient.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Turns the response into the result; runs off the main thread. */
    public abstract T parseResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Share of the body read so far (0..1) out of total bytes; on the main thread. */
    public void inProgress(float progress, long total, int id) {
    }
}
