// Stand-in for the Bluetooth LE client library: one advertisement field of a scan record.
package com.inuker.bluetooth.library.a;

public class a_2 {

    /**
     * Field type, unsigned (0xFF is manufacturer specific data).
     */
    public int b;
    /**
     * Field data, without its length and type bytes.
     */
    public byte[] c_3;

    public a_2(int type, byte[] data) {
        b = type;
        c_3 = data;
    }
}
