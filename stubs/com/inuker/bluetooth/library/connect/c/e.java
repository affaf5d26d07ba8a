// Stand-in for the Bluetooth LE client library: response of a characteristic read.
package com.inuker.bluetooth.library.connect.c;

public interface e {

    /**
     * @param code 0 read, -1 failed
     * @param value the characteristic's value, null on failure
     */
    void a(int code, byte[] value);
}
