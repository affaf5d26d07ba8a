// Stand-in for the Bluetooth LE client library: response of a notify request.
package com.inuker.bluetooth.library.connect.c;

import java.util.UUID;

public interface d {

    /**
     * Result of switching notifications on: 0 done, -1 failed.
     */
    void a(int code);

    /**
     * One notification from the device.
     */
    void a(UUID service, UUID character, byte[] value);
}
