/*
 * Scans a batch of files into the media library over one MediaScannerConnection. scanFiles stores
 * the paths and MIME types and then connects. The connected callback requests one scan per path,
 * and completions are counted until every path is done. At that point the helper disconnects and
 * clears its state, so it can be used again.
 */
package com.quarinor.babylamp.model.about;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection = null;
    private String[] pathes;
    private String[] mimeTypes;
    private int scannedCount = 0;

    public MediaScanHelper(Context context) {
        connection = new MediaScannerConnection(context, this);
    }


    public void scanFiles(String[] paths, String[] types) {
        this.pathes = paths;
        this.mimeTypes = types;
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // types is paired with paths by index, so it must be at least as long as paths.
        for (int i = 0; i < pathes.length; ++i) {
            connection.scanFile(pathes[i], mimeTypes[i]);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scannedCount++;
        // 全部文件扫描完成后断开连接
        if (scannedCount == pathes.length) {
            connection.disconnect();
            scannedCount = 0;
            pathes = null;
            mimeTypes = null;
        }
    }
}
