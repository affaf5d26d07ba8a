/*
 * Process-wide facade that forwards BLE firmware and app version checks to the singleton in
 * com.quarinor.update.manager and returns itself so calls can be chained. The holder class creates
 * the single instance on the first getInstance call, and the constructor also stores it in the
 * public static instance field that both check methods return.
 */
package com.quarinor.update;

import android.content.Context;

import com.quarinor.update.check.listener.CheckUpdateListener;
import com.quarinor.update.models.BleFwRequest;

/**
 * 
 * <b>功能：</b>固件升级<br>
 */
public class UpdateManager {

    private static class SingletonHolder {

        /**
         * Built when SingletonHolder is first touched, which happens only inside getInstance.
         */
        private static UpdateManager INSTANCE = new UpdateManager();
    }

    private static boolean enabled = true;
    public static UpdateManager instance = null;

    private UpdateManager() {
        instance = this;
    }

    public static UpdateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 检测ble固件版本
     */
    public UpdateManager checkBleFirmware(
            final Context context,
            final CheckUpdateListener callback,
            final BleFwRequest request) {
        com.quarinor.update.manager.UpdateManager.getInstance().checkBleFirmware(context, callback, request);
        return instance;
    }

    /**
     * 检测App版本
     */
    public UpdateManager checkDeviceVersion(Context context, CheckUpdateListener callback,
            String appId, String channel, int versionCode) {
        // The integer version code is passed on as its decimal string, e.g. 42 becomes "42".
        com.quarinor.update.manager.UpdateManager.getInstance()
                .checkAppVersion(context, callback, appId, channel, String.valueOf(versionCode));
        return instance;
    }

    /**
     * 开关
     * 
     * @param enable true-开
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }
}
