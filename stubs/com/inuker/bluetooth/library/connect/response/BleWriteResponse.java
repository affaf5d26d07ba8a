// Stand-in for the Bluetooth LE client library: response of a characteristic or descriptor write.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {

    /**
     * @param code 0 written, -1 failed
     */
    void onResponse(int code);
}
