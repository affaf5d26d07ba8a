package com.quarinor.update.check.listener;

import com.quarinor.update.models.AppVersion;
import com.quarinor.update.models.BleVersion;

/**
 * Results of the app and firmware checks of UpdateManager.
 */
public interface CheckUpdateListener {

    void onAppVersionFound(AppVersion version);

    void onAlreadyLatest();

    /**
     * The app check got no usable answer.
     */
    void onCheckFailed();

    /**
     * The server could not be reached.
     */
    void onCheckError(String message);

    void onDeviceVersionFound(BleVersion version);

    void onDeviceUpToDate(BleVersion version);

    /**
     * The firmware check got no usable answer: no device rows to show.
     */
    void clearDevices();
}
