// Stand-in for the Bluetooth LE client library: uploads a firmware image to the connected device.
package com.inuker.bluetooth.library.firmware;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.firmware.listener.BleUpdateListener;
import com.inuker.bluetooth.library.utils.BluetoothLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FirmwareUploader {

    private static final int CHUNK = 20;
    private static final int FAILED = -1;

    private final BluetoothClient client;
    private final String mac;
    private final BleUpdateListener callback;
    private byte[] image;
    private int sent;

    public FirmwareUploader(BluetoothClient client, String mac, Context context,
            BleUpdateListener callback) {
        this.client = client;
        this.mac = mac;
        this.callback = callback;
    }

    /**
     * Reads the image file, then sends start, the image in order (each write after the previous
     * one's answer) and end.
     */
    public void upload(String firmwarePath) {
        try {
            image = read(new File(firmwarePath));
        } catch (IOException ex) {
            BluetoothLog.e(ex);
            callback.onBleUpdateFailure(FAILED);
            return;
        }
        sent = 0;
        callback.onUpdateStart();
        int size = image.length;
        byte[] start = {0x01, (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24)};
        client.write(mac, FirmwareUuids.UPLOAD_SERVICE_UUID, FirmwareUuids.UPLOAD_CONTROL_UUID, start, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code == 0) {
                    sendNext();
                } else {
                    callback.onBleUpdateFailure(code);
                }
            }
        });
    }

    private void sendNext() {
        if (sent >= image.length) {
            client.write(mac, FirmwareUuids.UPLOAD_SERVICE_UUID, FirmwareUuids.UPLOAD_CONTROL_UUID,
                    new byte[]{0x02}, new BleWriteResponse() {
                @Override
                public void onResponse(int code) {
                    if (code == 0) {
                        callback.onBleUpdateSuccess();
                    } else {
                        callback.onBleUpdateFailure(code);
                    }
                }
            });
            return;
        }
        final byte[] chunk = Arrays.copyOfRange(image, sent, Math.min(sent + CHUNK, image.length));
        client.write(mac, FirmwareUuids.UPLOAD_SERVICE_UUID, FirmwareUuids.UPLOAD_DATA_UUID, chunk, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    callback.onBleUpdateFailure(code);
                    return;
                }
                sent += chunk.length;
                callback.onBleUpdateProgress(sent * 100f / image.length);
                sendNext();
            }
        });
    }

    private static byte[] read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    throw new IOException("short read: " + file);
                }
                n += r;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
