// Stand-in for the Bluetooth LE client library: UUIDs of the device-information and firmware-upload services.
package com.inuker.bluetooth.library.b;

import java.util.UUID;

public class b {

    /**
     * Device Information service (0x180A) and its Firmware Revision String (0x2A26), ASCII.
     */
    public static final UUID i = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID j = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    /**
     * Firmware upload service: control point (0x01 + image size as 4 bytes little-endian
     * starts an upload, 0x02 ends it) and data characteristic (the image, 20 bytes a write).
     */
    public static final UUID k = UUID.fromString("00006547-1212-efde-1523-785feabcd123");
    public static final UUID l = UUID.fromString("00006548-1212-efde-1523-785feabcd123");
    public static final UUID m = UUID.fromString("00006549-1212-efde-1523-785feabcd123");
}
