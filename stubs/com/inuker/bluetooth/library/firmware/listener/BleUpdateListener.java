// Stand-in for the Bluetooth LE client library: progress of a firmware upload (FirmwareUploader).
package com.inuker.bluetooth.library.firmware.listener;

public interface BleUpdateListener {

    void onUpdateStart();

    /**
     * @param percent share of the image sent so far, 0 to 100
     */
    void onBleUpdateProgress(float percent);

    /**
     * The whole image was sent and the device accepted the end of the upload; the device then
     * restarts, which drops the connection.
     */
    void onBleUpdateSuccess();

    /**
     * @param code -1 when the image could not be read or a write failed
     */
    void onBleUpdateFailure(int code);
}
