// Stand-in for the Bluetooth LE client library: response of a notify request.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {

    /**
     * Result of switching notifications on: 0 done, -1 failed.
     */
    void onResponse(int code);

    /**
     * One notification from the device.
     */
    void onNotify(UUID service, UUID character, byte[] value);
}
