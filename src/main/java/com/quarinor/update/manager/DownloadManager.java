/*
 * Starts app and device file downloads through AppVersionManager and forwards each outcome to the
 * one DownloadListener given to the constructor. Success, failure and network errors are passed on
 * directly. Progress is converted to a percentage and posted to the main thread.
 */
package com.quarinor.update.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quarinor.update.manager.listener.DownloadListener;
import com.quarinor.update.models.AppVersion;
import com.quarinor.update.network.AppVersionManager;

public class DownloadManager {
    private DownloadListener listener;

    /**
     * Static, so every instance posts progress through one shared main-thread handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadManager(DownloadListener l) {
        listener = l;
    }

    public void downloadApp(Context context, final AppVersion version) {
        AppVersionManager.getInstance(context).downloadApk(version.getVerDown(),
                new AppVersionManager.DownloadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        listener.onAppDownloaded(path);
                    }

                    @Override
                    public void onFailure() {
                        listener.onAppDownloadFailed();
                    }

                    @Override
                    public void onProgress(final long currentBytes, final long totalBytes) {
                        // Only progress is moved to the main thread. The other callbacks reach the
                        // listener on whatever thread AppVersionManager calls them from.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The multiplication is done in long before the cast to int,
                                // giving a whole percent. For example, 512 of 2048 bytes gives
                                // 51200 / 2048 = 25.
                                listener.onDownloadProgress((int) (currentBytes * 100 / totalBytes));
                            }
                        });
                    }

                    @Override
                    public void onNetworkError(String error) {
                        listener.onDownloadError(error);
                    }
                });
    }

    /**
     * Follows the same flow as downloadApp, but for a device file at the given URL, and reports
     * through the device callbacks.
     */
    public void downloadDevice(Context context, final String url) {
        AppVersionManager.getInstance(context).downloadDeviceFile(url,
                new AppVersionManager.DownloadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        listener.onDeviceDownloaded(path);
                    }

                    @Override
                    public void onFailure() {
                        listener.onDeviceDownloadFailed();
                    }

                    @Override
                    public void onProgress(final long currentBytes, final long totalBytes) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadProgress((int) (currentBytes * 100 / totalBytes));
                            }
                        });
                    }

                    @Override
                    public void onNetworkError(String error) {
                        listener.onDownloadError(error);
                    }
                });
    }


}
