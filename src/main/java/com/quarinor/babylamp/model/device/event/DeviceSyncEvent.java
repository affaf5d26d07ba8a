package com.quarinor.babylamp.model.device.event;

/**
 * Posted after a device has been deleted from the device list.
 */
public class DeviceSyncEvent {
}
