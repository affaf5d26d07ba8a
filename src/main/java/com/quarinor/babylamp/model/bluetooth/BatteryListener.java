package com.quarinor.babylamp.model.bluetooth;

/**
 * Values arrive as the first byte of a notification.
 */
public interface BatteryListener {

    /**
     * 来自灯的亮度状态
     *
     * @param level 亮度
     */
    void onBrightness(int level);

    /**
     * 来自灯的电量等级
     *
     * @param voltage 电量等级 0-5
     */
    void onVoltage(int voltage);
}
