/*
 * Retrofit interface for the BLE firmware version query: a GET to MaternalLight/upgrade relative
 * to the client's base URL, with five query parameters and the parsed CommonResponse<BleVersion>
 * returned as an Observable.
 */
package com.quarinor.update.network;

import com.quarinor.update.models.BleVersion;
import com.quarinor.update.models.CommonResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpgradeService {

    /**
     * 查询蓝牙版本
     * 
     * @param hardwareVersion 硬件版本号
     * @param softwareVersion 固件版本号
     * @param productID 蓝牙产品ID
     * @return 蓝牙版本信息
     */
    @GET("MaternalLight/upgrade")
    Observable<CommonResponse<BleVersion>> queryBleVersion(
            @Query("deviceType") String deviceType,
            @Query("hardwareVersion") String hardwareVersion,
            @Query("mac") String mac,
            @Query("productID") String productID,
            @Query("softwareVersion") String softwareVersion);

}
