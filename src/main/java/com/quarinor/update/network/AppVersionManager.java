/*
 * Runs version queries and file downloads over Retrofit services that share
 * CertificateHttpClient's client, using RxJava: requests and file writes run on the io scheduler,
 * results pass through ErrorHandlingTransformer, and callbacks arrive on the main thread. A
 * download streams the response body into a file under the app's files directory at BabyLamp/Apk
 * or BabyLamp/Device, reporting progress per chunk. The boolean from writing then selects
 * onSuccess with the file path or onFailure. The single instance is built by the first getInstance
 * call, so that call's context fixes every path and base URL.
 */
package com.quarinor.update.network;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.quarinor.account.net.Exception.ErrorHandlingTransformer;
import com.quarinor.account.net.Exception.ExceptionHandle;
import com.quarinor.library.util.ApiUrls;
import com.quarinor.library.util.Logger;
import com.quarinor.update.models.AppVersion;
import com.quarinor.update.models.BleFwRequest;
import com.quarinor.update.models.BleVersion;
import com.quarinor.update.models.CommonResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppVersionManager {

    /**
     * Used for APK downloads, device file downloads and app version queries.
     */
    private DownloadService downloadService = null;
    private UpgradeService upgradeService = null;
    /**
     * Used by checkBleVersion, against the BLE upgrade base URL.
     */
    private UpgradeService bleUpgradeService = null;
    // in the app's private storage, which no other app can write to before the file is installed
    private String APK_DIR;
    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    private String DEVICE_DIR;
    private static AppVersionManager instance = null;

    private AppVersionManager(Context mContext) {
        // With a null context, the directories and services all stay null, and any later request
        // fails when it dereferences them.
        if (mContext != null) {
            APK_DIR = mContext.getFilesDir().getAbsolutePath() + File.separator + "BabyLamp"
                    + File.separator + "Apk" + File.separator;
            DEVICE_DIR = mContext.getFilesDir().getAbsolutePath() + File.separator + "BabyLamp"
                    + File.separator + "Device" + File.separator;
            downloadService = createRetrofit(ApiUrls.getAppUpdateUrl(mContext))
                    .create(DownloadService.class);
            upgradeService = createRetrofit(ApiUrls.getUpgradeUrl(mContext)).create(
                    UpgradeService.class);
            bleUpgradeService = createRetrofit(ApiUrls.getBleUpgradeUrl(mContext)).create(
                    UpgradeService.class);
        }
    }

    /**
     * 获得对象
     * 
     * @param mContext context对象
     * @return instance
     */
    public static AppVersionManager getInstance(Context mContext) {

        // Later calls return the first instance and ignore their context argument.
        if (instance == null) {
            instance = new AppVersionManager(mContext);
        }
        return instance;
    }

    /**
     * 创建Retrofit
     *
     * @param baseurl 服务器网址
     * @return retrofit
     */
    private Retrofit createRetrofit(String baseurl) {
        // The Gson converter parses JSON bodies into the model types, and the RxJava2 adapter lets
        // the service methods return Observables.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseurl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(CertificateHttpClient.getClient())
                .build();

        return retrofit;
    }

    /**
     * 将服务器返回的数据写入文件中
     *
     * @param path 写入的路径
     * @param fileName 写入的文件名
     * @param body 服务器返回的数据
     * @return 是否写入成功
     */
    private boolean writeToFile(String path, String fileName, ResponseBody body,
            DownloadCallback callback) {
        // Creates the directory if needed, deletes any old file of the same name, then copies the
        // body in 64 KiB chunks. A return inside finally replaces the try's return, so a failure
        // closing either stream turns a completed write into false.
        InputStream inputStream = null;
        OutputStream outputStream = null;

        File dirFile = null;
        File file = null;
        dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        file = new File(path + fileName);
        if (file.exists()) {
            file.delete();
        }

        try {
            // OkHttp reports -1 when the length is unknown, and that -1 is passed to onProgress as
            // the total.
            long fileSize = body.contentLength();
            long downloadFileSize = 0;
            byte[] fileData = new byte[1024 * 64];
            int read = -1;
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(file);
            while ((read = inputStream.read(fileData)) != -1) {
                outputStream.write(fileData, 0, read);
                downloadFileSize += read;

                Log.d("FXAppVersionManager",
                        "file download: " + downloadFileSize + " of " + fileSize);
                Log.d("FXAppVersionManager", Thread.currentThread().getName()
                        + Thread.currentThread().getId());
                // Runs on the io thread, because map executes before observeOn. Each call gets the
                // cumulative byte count and the total; a read may return fewer than 65536 bytes,
                // so the number of calls depends on the stream.
                callback.onProgress(downloadFileSize, fileSize);
            }
            outputStream.flush();

            return true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭流失败时视为写入失败
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                return false;
            }

        }
        return false;
    }

    /**
     * 保存下载下来的app到指定目录
     *
     * @param fileName 文件名
     * @param body 服务器返回的数据
     * @return 是否写入成功
     */

    private boolean saveToApkDir(String fileName, ResponseBody body,
            DownloadCallback callback) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        File dirFile = null;
        File file = null;
        dirFile = new File(APK_DIR);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        file = new File(APK_DIR + fileName);
        if (file.exists()) {
            file.delete();
        }

        try {
            long fileSize = body.contentLength();
            long downloadFileSize = 0;
            byte[] fileData = new byte[1024 * 64];
            int read = -1;
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(file);
            while ((read = inputStream.read(fileData)) != -1) {
                outputStream.write(fileData, 0, read);
                downloadFileSize += read;

                Log.d("FXAppVersionManager",
                        "file download: " + downloadFileSize + " of " + fileSize);
                Log.d("FXAppVersionManager", Thread.currentThread().getName()
                        + Thread.currentThread().getId());
                callback.onProgress(downloadFileSize, fileSize);
            }
            outputStream.flush();

            return true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭流失败时视为写入失败
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                return false;
            }

        }
        return false;
    }

    /**
     * 检测硬件设备（包括ble）固件版本
     *
     * @param callback 检测固件版本之后的回调接口
     */
    public void checkBleVersion(BleFwRequest params, final VersionCallback callback) {
        // Sends the request's device type, hardware version, MAC, product ID and software version
        // as query parameters. The whole CommonResponse is handed to the callback without
        // unwrapping.
        bleUpgradeService
                .queryBleVersion(params.getDeviceType(), params.getHardwareVersion(),
                        params.getMac(), params.getProductID(),
                        params.getSoftwareVersion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ErrorHandlingTransformer<CommonResponse<BleVersion>>())
                .subscribe(new Observer<CommonResponse<BleVersion>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommonResponse<BleVersion> bleVersion) {
                        handleResponse(bleVersion);
                    }

                    /**
                     * 请求成功之后的处理
                     * 
                     * @param bleVersion 版本信息对象
                     */
                    public void handleResponse(CommonResponse<BleVersion> bleVersion) {
                        if (callback != null) {
                            callback.onResult(bleVersion);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        if (callback != null) {
                            // The cast requires the error to be an
                            // ExceptionHandle.ResponeThrowable. When its message equals the fixed
                            // string, that string goes to the callback, otherwise null, so
                            // onResult receives a response, a String or null.
                            if ("无法连接，请检查网络".equals(((ExceptionHandle.ResponeThrowable) e).message)) {
                                callback.onResult("无法连接，请检查网络");
                            } else {
                                callback.onResult(null);
                            }
                        }
                    }
                });
    }

    /**
     * 下载Apk
     *
     * @param url apk下载链接
     * @param callback 下载之后的回调接口
     */
    public void downloadApk(final String url, final DownloadCallback callback) {
        System.out.println("下载的url" + url);
        downloadService
                .download(url)
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, Object>() {
                    @Override
                    public Object apply(ResponseBody body) throws Exception {
                        return saveToApkDir(
                                URLUtil.guessFileName(url, null, null),
                                body, callback);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ErrorHandlingTransformer<Object>())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object result) {

                        // The map result is the Boolean from saveToApkDir, unboxed here.
                        if ((Boolean) result) {
                            callback.onSuccess(APK_DIR
                                    + URLUtil.guessFileName(url, null, null));
                            Log.d("FXAppVersionManager", "Download Success");
                        } else {
                            Log.d("FXAppVersionManager", "Download Fail");
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // A match with the fixed message goes to onNetworkError; every other error
                        // goes to onFailure.
                        if ("无法连接，请检查网络".equals(((ExceptionHandle.ResponeThrowable) e).message)) {
                            callback.onNetworkError("无法连接，请检查网络");
                        } else {
                            callback.onFailure();
                        }
                    }
                });

    }

    /**
     * 检测App版本
     *
     * @param channel 渠道
     * @param appId 应用ID
     * @param versionCode app版本号
     * @param callback 检测版本后的回调接口
     */
    public void checkAppVersion(String appId, String channel, String versionCode,
            final VersionCallback callback) {
        // Arguments go to the service in the order appId, versionCode, channel, which differs from
        // this method's parameter order.
        downloadService
                .getAppVersion(appId, versionCode, channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ErrorHandlingTransformer<AppVersion>())
                .subscribe(new Observer<AppVersion>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Same split as in checkBleVersion: the fixed message string on a match,
                        // null otherwise.
                        if (callback != null) {
                            if ("无法连接，请检查网络".equals(((ExceptionHandle.ResponeThrowable) e).message)) {
                                callback.onResult("无法连接，请检查网络");
                            } else {
                                callback.onResult(null);

                            }
                        }
                    }

                    @Override
                    public void onNext(AppVersion t) {
                        handleVersion(t);
                    }

                    /**
                     * 处理服务器返回的App版本数据
                     * 
                     * @param t 版本更新对象
                     */
                    public void handleVersion(AppVersion t) {
                        // The model is logged only after the callback has received it, and only
                        // when a callback is set.
                        if (callback != null) {
                            callback.onResult(t);
                            Logger.info("mayyyy", t.toString());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 下载硬件设备（包括ble）升级文件
     *
     * @param url 设备升级文件下载链接
     * @param callback 下载之后的回调接口
     */
    public void downloadDeviceFile(final String url, final DownloadCallback callback) {
        // Same flow as downloadApk, but the body is written by writeToFile into DEVICE_DIR.
        downloadService
                .download(url)
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, Object>() {
                    @Override
                    public Object apply(ResponseBody body) throws Exception {
                        return writeToFile(DEVICE_DIR,
                                URLUtil.guessFileName(url, null, null), body, callback);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ErrorHandlingTransformer<Object>())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object result) {

                        if ((Boolean) result) {
                            callback.onSuccess(DEVICE_DIR
                                    + URLUtil.guessFileName(url, null, null));
                            Log.d("FXAppVersionManager", "Download Success");
                        } else {
                            Log.d("FXAppVersionManager", "Download Fail");
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        if ("无法连接，请检查网络".equals(((ExceptionHandle.ResponeThrowable) e).message)) {
                            callback.onNetworkError("无法连接，请检查网络");
                        } else {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * onProgress is called on the io thread; the other three methods are called on the main
     * thread.
     */
    public interface DownloadCallback {

        void onFailure();

        void onProgress(long current, long total);

        void onSuccess(String path);

        void onNetworkError(String message);

    }

    /**
     * result is a response model, the fixed network message string, or null, so implementations
     * tell them apart by type.
     */
    public interface VersionCallback {

        void onResult(Object result);
    }
}
