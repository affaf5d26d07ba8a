// Stand-in for the Bluetooth LE client library: result of a connect request.
package com.inuker.bluetooth.library.connect.c;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface a_2 {

    /**
     * @param code 0 connected, -1 failed, -2 cancelled by a disconnect or a newer request
     * @param profile the discovered services, null unless code is 0
     */
    void a(int code, BleGattProfile profile);
}
