// Stand-in for the Bluetooth LE client library: UUIDs of the device-information and firmware-upload services.
package com.inuker.bluetooth.library.firmware;

import java.util.UUID;

public class FirmwareUuids {

    /**
     * Device Information service (0x180A) and its Firmware Revision String (0x2A26), ASCII.
     */
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    /**
     * Firmware upload service: control point (0x01 + image size as 4 bytes little-endian
     * starts an upload, 0x02 ends it) and data characteristic (the image, 20 bytes a write).
     */
    public static final UUID UPLOAD_SERVICE_UUID = UUID.fromString("00006547-1212-efde-1523-785feabcd123");
    public static final UUID UPLOAD_CONTROL_UUID = UUID.fromString("00006548-1212-efde-1523-785feabcd123");
    public static final UUID UPLOAD_DATA_UUID = UUID.fromString("00006549-1212-efde-1523-785feabcd123");
}
