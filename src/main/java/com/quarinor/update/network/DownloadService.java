package com.quarinor.update.network;

import com.quarinor.update.models.AppVersion;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {

    /**
     * 查询App版本
     *
     * @param appId 应用ID
     * @param versionCode app版本号
     * @param channel 渠道
     * @return 版本信息
     */
    @GET("app/version")
    Observable<AppVersion> getAppVersion(
            @Query("appId") String appId,
            @Query("versionCode") String versionCode,
            @Query("channel") String channel);

    /**
     * 下载文件
     *
     * @param url 文件地址
     * @return 文件内容，边下边读
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
