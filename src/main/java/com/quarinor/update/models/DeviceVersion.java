package com.quarinor.update.models;

/**
 * A device queued in an update; the screens only keep lists of them.
 */
public class DeviceVersion {
}
