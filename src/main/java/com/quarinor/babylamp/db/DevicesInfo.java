/*
 * Holds one remembered Bluetooth device for one account: its row id, MAC, display name, owning
 * user name, last connect time and whether it is marked as connected. DevicesInfoManager reads and
 * writes these rows through greenDAO and builds replacement rows with the all-fields constructor.
 */
package com.quarinor.babylamp.db;

import java.io.Serializable;

public class DevicesInfo implements Serializable {


    private static final long serialVersionUID = 1L;
    /**
     * Row id; it is null for a row not yet stored, which is what saveConnectedDevice passes when
     * it inserts.
     */
    private Long _id;
    //本地设备判断附近设备的最新数据
    private long connectTime;
    //用户名
    private String userName;
    private String deviceName;
    private String deviceMac;
    /**
     * True while the device is marked as connected; getConnectedDevice expects exactly one such
     * row per account.
     */
    private boolean isConnecting;

    public DevicesInfo() {
    }

    public DevicesInfo(Long _id, long connectTime, String userName,
                       String deviceName, String deviceMac, boolean isConnecting) {
        this._id = _id;
        this.connectTime = connectTime;
        this.userName = userName;
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.isConnecting = isConnecting;
    }

    public Long getId() {
        return _id;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public void setId(Long _id) {
        this._id = _id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUserName() {
        return userName;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public boolean isConnecting() {
        return isConnecting;
    }
}
