package com.quarinor.babylamp.model.bluetooth;

/**
 * Values arrive as the first byte of a notification.
 */
public interface BatteryListener {

    /**
     * 来自灯的电量信息
     *
     * @param level 电量
     */
    void onBattery(int level);

    /**
     * 来自灯的设备电压
     *
     * @param voltage 电池电压
     */
    void onVoltage(int voltage);
}
