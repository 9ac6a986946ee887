package com.ixnevex.cxeeditor.impl.net.netapi;

import com.ixnevex.cxeeditor.impl.net.bean.CXEBaseRequestBean;
import com.ixnevex.cxeeditor.impl.net.bean.CXEMediaInfoRequestBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 接口请求地址管理类
 */
public interface CXEHttpApi {
    /**
     * 文件下载
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * 媒资下载信息请求——body方式
     */
    @POST("/mhq-mch-mservice/2.0/material/download.json")
    Observable<ResponseBody> getWeatherDataForBody(@Body CXEBaseRequestBean<CXEMediaInfoRequestBean> request);

    /**
     * 模拟获取天气类——Map方式
     */
    @GET("api")
    Observable<ResponseBody> getWeatherDataForMap(@QueryMap Map<String, String> city);

    /**
     * 模拟获取天气类——Query参数方式
     */
    @GET("api")
    Observable<ResponseBody> getWeatherDataForQuery(@Query("version") String version, @Query("city") String city);
}
