// Stand-in for the Bluetooth LE client library: one advertisement field of a scan record.
package com.inuker.bluetooth.library.advert;

public class AdvertField {

    /**
     * Field type, unsigned (0xFF is manufacturer specific data).
     */
    public int type;
    /**
     * Field data, without its length and type bytes.
     */
    public byte[] data;

    public AdvertField(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
