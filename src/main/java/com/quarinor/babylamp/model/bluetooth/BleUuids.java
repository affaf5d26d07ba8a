/*
 * Fixed UUIDs and a descriptor value for talking to the lamp: a custom service with write and
 * notify characteristics, the standard Battery Service (0x180F) with its Battery Level
 * characteristic (0x2A19), and the standard Client Characteristic Configuration descriptor
 * (0x2902).
 */
package com.quarinor.babylamp.model.bluetooth;

import java.util.UUID;

public class BleUuids {

    public static final UUID SERVICE_UUID =
            UUID.fromString("00006543-1212-EFDE-1523-785FEABCD123");
    public static final UUID WRITE_CHAR_UUID =
            UUID.fromString("00006544-1212-EFDE-1523-785FEABCD123");
    public static final UUID NOTIFY_CHAR_UUID =
            UUID.fromString("00006546-1212-EFDE-1523-785FEABCD123");
    /**
     * Written to a configuration descriptor, this little-endian value 0x0001 turns notifications
     * on.
     */
    public static final byte[] ENABLE_NOTIFY_VALUE = new byte[]{0x01, 0x00};
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    public static final UUID BATTERY_SERVICE_UUID =
            UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_UUID =
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * Holds the same descriptor UUID as CLIENT_CONFIG_DESCRIPTOR_UUID; BleConnectionManager uses
     * this one for the battery characteristic.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID_ALT =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * These variants differ from the set above in the second group, 1214 instead of 1212.
     */
    public static final UUID SERVICE_UUID_ALT =
            UUID.fromString("00006543-1214-efde-1523-785feabcd123");

    public static final UUID WRITE_CHAR_UUID_ALT =
            UUID.fromString("00006544-1214-efde-1523-785feabcd123");

    public static final UUID NOTIFY_CHAR_UUID_ALT =
            UUID.fromString("00006545-1214-efde-1523-785feabcd123");

    public static final UUID NOTIFY_CHAR_UUID_ALT2 =
            UUID.fromString("00006546-1214-efde-1523-785feabcd123");


}
