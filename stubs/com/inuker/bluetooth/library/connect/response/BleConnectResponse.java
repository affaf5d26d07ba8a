// Stand-in for the Bluetooth LE client library: result of a connect request.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {

    /**
     * @param code 0 connected, -1 failed, -2 cancelled by a disconnect or a newer request
     * @param profile the discovered services, null unless code is 0
     */
    void onResponse(int code, BleGattProfile profile);
}
