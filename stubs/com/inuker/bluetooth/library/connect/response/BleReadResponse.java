// Stand-in for the Bluetooth LE client library: response of a characteristic read.
package com.inuker.bluetooth.library.connect.response;

public interface BleReadResponse {

    /**
     * @param code 0 read, -1 failed
     * @param value the characteristic's value, null on failure
     */
    void onResponse(int code, byte[] value);
}
