/*
 * Holds a found device's name and MAC address, both set once in the constructor and never changed.
 */
package com.quarinor.babylamp.model.device.bean;

/**
 * 搜索到的设备：名称和MAC地址
 */
public class ScannedDevice {

    private String name;
    private String mac;

    public ScannedDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
