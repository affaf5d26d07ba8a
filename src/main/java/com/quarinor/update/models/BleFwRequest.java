/*
 * Mutable holder for the five strings a firmware check reports: device type, hardware and software
 * versions, MAC and product ID. Each field has a plain getter and setter with no checks. Nulls
 * pass through unchanged, and any field that is never set stays null.
 */
package com.quarinor.update.models;

/**
 * What a firmware check tells the server about the lamp.
 */
public class BleFwRequest {
    private String deviceType;
    private String hardwareVersion;
    private String mac;
    private String productID;
    private String softwareVersion;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
