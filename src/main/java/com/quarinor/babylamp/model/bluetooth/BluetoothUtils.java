/*
 * Static helpers for the Bluetooth side: checking and enabling the adapter, picking lamps out of
 * scan results by their advertising data, finding an address in a scanned list, and building the
 * one- and two-byte payloads written to the lamp.
 */
package com.quarinor.babylamp.model.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import com.inuker.bluetooth.library.advert.AdvertField;
import com.inuker.bluetooth.library.advert.AdvertParser;
import com.inuker.bluetooth.library.search.SearchResult;
import com.quarinor.babylamp.model.alarm.scheduling.CollectionUtils;
import com.quarinor.babylamp.model.device.bean.ScannedDevice;

import java.util.List;

public class BluetoothUtils {

    /**
     * The context argument is not used, and a missing adapter counts as disabled.
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isPhilampDevice(SearchResult result) {
        boolean containsUuid = false;

        byte[] scanRecord = result.scanRecord;
        if (scanRecord == null || scanRecord.length == 0) {
            return false;
        }
        // Splits the raw scan record into advertising fields. Each field of type 0xFF
        // (manufacturer-specific data) is decoded with the platform default charset and checked
        // for the marker text anywhere inside it. The loop continues after a match, so the result
        // is true if any such field matches.
        List<AdvertField> bleDataList = AdvertParser.parse(scanRecord);
        if (!CollectionUtils.isNullOrEmpty(bleDataList)) {

            for (int i = 0; i < bleDataList.size(); i++) {
                AdvertField data = bleDataList.get(i);
                if (data.type == 0xFF) {
                    String value = new String(data.data);
                    if (value.contains("PHILAM")) {
                        containsUuid = true;
                    }
                }
            }
        }
        return containsUuid;

    }

    public static boolean containsMac(List<ScannedDevice> devices, String dstMac) {

        boolean isContains = false;
        // A null or empty address or list gives false; the match is exact and case-sensitive, so
        // "aa:bb" does not match "AA:BB".
        if (TextUtils.isEmpty(dstMac) || devices == null || devices.size() == 0) {
            return false;
        }

        for (int i = 0; i < devices.size(); i++) {
            ScannedDevice device = devices.get(i);
            boolean isMacEqual = TextUtils.equals(device.getMac(), dstMac);
            if (isMacEqual) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    public static byte[] buildStandbyCommand() {
        byte[] result = new byte[1];
        result[0] = (byte) 0x90;
        return result;
    }

    public static byte[] buildBrightnessCommand(int val) {
        // Clamped to 0..100 before the byte cast, e.g. 150 becomes 100 (0x64) and -5 becomes 0.
        if (val > 100) {
            val = 100;
        } else if (val < 0) {
            val = 0;
        }
        byte[] result = new byte[1];
        result[0] = (byte) val;
        return result;
    }


    public static byte[] buildTwoByteCommand(int b1, int b2) {
        byte[] result = new byte[2];
        // Each value keeps only its low 8 bits, e.g. 300 becomes 44 and 255 becomes (byte) -1.
        result[0] = (byte) b1;
        result[1] = (byte) b2;
        return result;
    }

    public static void enableBluetooth(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter() returns null on devices without Bluetooth: there is nothing to enable.
        if (adapter != null) {
            adapter.enable();
        }
    }
}
