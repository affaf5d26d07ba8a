package com.quarinor.update.models;

import java.io.Serializable;

/**
 * Firmware offered for a lamp; field names are the wire keys. fwDegree "1": newer than the lamp's,
 * "0": the lamp is up to date.
 */
public class BleVersion implements Serializable {
    private String fwDegree;
    private String fwVersion;
    private String fwContent;
    private String fwUrl;

    public String getFwDegree() {
        return fwDegree;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getFwContent() {
        return fwContent;
    }

    public String getFwUrl() {
        return fwUrl;
    }
}
