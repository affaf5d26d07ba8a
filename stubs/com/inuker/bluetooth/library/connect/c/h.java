// Stand-in for the Bluetooth LE client library: response of a characteristic or descriptor write.
package com.inuker.bluetooth.library.connect.c;

public interface h {

    /**
     * @param code 0 written, -1 failed
     */
    void a(int code);
}
