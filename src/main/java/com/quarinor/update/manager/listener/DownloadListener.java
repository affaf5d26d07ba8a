package com.quarinor.update.manager.listener;

/**
 * Events of DownloadManager's downloads.
 */
public interface DownloadListener {

    void onAppDownloaded(String path);

    void onAppDownloadFailed();

    /**
     * @param percent 0 to 100
     */
    void onDownloadProgress(int percent);

    /**
     * The server could not be reached.
     */
    void onDownloadError(String message);

    void onDeviceDownloaded(String path);

    void onDeviceDownloadFailed();
}
