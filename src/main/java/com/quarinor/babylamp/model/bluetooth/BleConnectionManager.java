/*
 * Keeps one process-wide Bluetooth LE link to a lamp on top of a BluetoothClient. connect() drops
 * any pending attempt and all connected LE devices, records the target in connectingMac and
 * registers connectStatusCallback for it. When that callback sees STATUS_CONNECTED it stores
 * connectedMac, sends the standby command and turns on notifications for the brightness and
 * battery characteristics, whose first payload byte reaches the single BatteryListener. Every
 * read, write, notify and firmware call targets connectedMac, so these calls only reach a device
 * once a connection has been reported. Connect results and disconnects are also passed to
 * ResponseListeners, kept one per listener class name.
 */
package com.quarinor.babylamp.model.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.listener.ConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.firmware.FirmwareUploader;
import com.inuker.bluetooth.library.firmware.listener.BleUpdateListener;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.proxy.MainThreadProxy;
import com.quarinor.babylamp.HomeApplication;
import com.quarinor.babylamp.model.alarm.scheduling.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleConnectionManager {

    /**
     * These are compared with the status the client passes to connectStatusCallback, and
     * ResponseListeners receive them as their status argument.
     */
    public static final int STATUS_CONNECTED = 16;
    public static final int STATUS_DISCONNECTED = 32;
    /**
     * connect() reports REQUEST_CANCELED for a repeated request; a canceled library response is
     * neither forwarded nor allowed to clear connectingMac.
     */
    private static final int REQUEST_SUCCESS = 0;
    private static final int REQUEST_CANCELED = -2;

    private final BluetoothClient bluetoothClient;
    /**
     * Empty while no connect is pending. It is set just before bluetoothClient.connect and reset
     * to empty when a non-canceled response arrives, so a second connect() for the same address
     * during that window is answered with REQUEST_CANCELED.
     */
    private String connectingMac = "";
    /**
     * Null until the first STATUS_CONNECTED callback, and null again after the connected device's
     * own disconnect; every GATT helper below uses it as the target address.
     */
    private String connectedMac;
    private BatteryListener batteryListener;
    /**
     * Allows up to 20000 ms per connect attempt with 1 retry, and 5000 ms per service discovery
     * with 2 retries.
     */
    private BleConnectOptions connectOptions =
            new BleConnectOptions.Builder().setConnectTimeout(20000).setConnectRetry(1)
                    .setServiceDiscoverTimeout(5000).setServiceDiscoverRetry(2).build();
    private ConnectStatusListener connectStatusCallback = new ConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            if (status == STATUS_CONNECTED) {
                // Stored before the writes below, because each helper addresses connectedMac.
                connectedMac = mac;
                // 连接后发送待机指令，并打开两路通知
                writeCharacteristic(
                        BleUuids.SERVICE_UUID, BleUuids.WRITE_CHAR_UUID,
                        BluetoothUtils.buildStandbyCommand());
                // Writing the enable value into the client configuration descriptor asks the lamp
                // to send notifications; the registration that follows routes them to
                // notifyCallback.
                writeDescriptor(BleUuids.SERVICE_UUID, BleUuids.NOTIFY_CHAR_UUID,
                        BleUuids.CLIENT_CONFIG_DESCRIPTOR_UUID, BleUuids.ENABLE_NOTIFY_VALUE);
                registerNotify(BleUuids.SERVICE_UUID, BleUuids.NOTIFY_CHAR_UUID,
                        notifyCallback);
                // The battery level characteristic gets the same descriptor write, and its
                // notifications go to voltageCallback.
                writeDescriptor(BleUuids.BATTERY_SERVICE_UUID, BleUuids.BATTERY_LEVEL_UUID,
                        BleUuids.CLIENT_CONFIG_DESCRIPTOR_UUID_ALT, BleUuids.ENABLE_NOTIFY_VALUE);
                registerNotify(BleUuids.BATTERY_SERVICE_UUID, BleUuids.BATTERY_LEVEL_UUID,
                        voltageCallback);
            }

            // Checked before connectedMac is cleared below, so listeners hear a disconnect only
            // while a device is recorded as connected; they receive the reporting mac, which may
            // belong to an older device.
            if (!TextUtils.isEmpty(connectedMac)) {
                if (status == STATUS_DISCONNECTED) {
                    if (responseListeners.size() > 0) {
                        for (String key : responseListeners.keySet()) {
                            responseListeners.get(key).onResult(status, mac);
                        }
                    }
                }
            }

            // Only the connected device's own disconnect clears it; a late one of an older device
            // leaves the newer link as it is.
            if (status == STATUS_DISCONNECTED && TextUtils.equals(mac, connectedMac)) {
                connectedMac = null;
            }
        }
    };
    private BleWriteResponse writeResponseCallback = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            Log.i("lampdev", "BleWriteResponse onResponse: code=" + code);

        }
    };
    private BleNotifyResponse notifyCallback = new BleNotifyResponse() {

        @Override
        public void onResponse(int code) {
            Log.i("lampdev", "Notify  onResponse: code=" + code);
        }

        @Override
        public void onNotify(UUID serviceUuid, UUID characterUuid, byte[] value) {
            // An empty or null payload, or one with no listener set (none attached yet, or the
            // control screen detached), is dropped. Only the first byte is passed on,
            // sign-extended from byte to int.
            if (value == null || value.length == 0 || batteryListener == null) {
                return;
            }
            batteryListener.onBrightness(value[0]);
        }
    };
    private BleNotifyResponse voltageCallback = new BleNotifyResponse() {
        @Override
        public void onResponse(int code) {
            Log.i("lampdev", "onResponse:  voltage code=" + code);

        }

        @Override
        public void onNotify(UUID serviceUuid, UUID characterUuid, byte[] value) {
            // Follows the same rules as notifyCallback: an empty payload or a missing listener is
            // dropped, and only the first byte goes to onVoltage.
            if (value == null || value.length == 0 || batteryListener == null) {
                return;
            }
            batteryListener.onVoltage(value[0]);
        }
    };
    private BleReadResponse emptyNotifyCallback = new BleReadResponse() {
        @Override
        public void onResponse(int status, byte[] value) {
        }
    };
    /**
     * Keyed by the listener's class simple name, so a second instance of an already registered
     * class is ignored, and removing any instance of that class removes the stored one; anonymous
     * classes all share the empty simple name.
     */
    private Map<String, ResponseListener> responseListeners = new HashMap<>();


    private BleConnectionManager() {
        // HomeApplication.getInstance() supplies the client's context.
        bluetoothClient = new BluetoothClient(HomeApplication.getInstance());
    }

    /**
     * The holder class is loaded on the first call, so the single instance is created lazily, and
     * JVM class initialization makes that creation thread-safe.
     */
    public static BleConnectionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void registerBleStatusListener(BluetoothStateListener listener) {
        bluetoothClient.registerBluetoothStateListener(listener);
    }

    public void searchDevices(SearchRequest searchRequest,
            SearchResponse searchResponse) {
        bluetoothClient.search(searchRequest, searchResponse);
    }

    public void addResponseListener(ResponseListener listener) {
        String name = listener.getClass().getSimpleName();
        if (!responseListeners.containsKey(name)) {
            responseListeners.put(name, listener);
        }

    }

    public void setBatteryListener(BatteryListener batteryListener) {
        this.batteryListener = batteryListener;
    }

    /**
     * Ignores an empty or null address; disconnectDevice behaves the same way.
     */
    public void disconnect(String macAddress) {
        if (!TextUtils.isEmpty(macAddress)) {
            bluetoothClient.disconnect(macAddress);
        }
    }

    /**
     * Uploads to connectedMac, so a device must already be connected; the uploader receives the
     * caller's context and listener.
     */
    public void startBleUpdate(String firmwarePath, Context context, BleUpdateListener callback) {
        FirmwareUploader firmwareUploader = new FirmwareUploader(
                bluetoothClient, connectedMac, context, callback);
        firmwareUploader.upload(firmwarePath);
    }

    public void connect(final String macAddress, final BleConnectResponse callback) {
        if (!TextUtils.isEmpty(macAddress)) {
            // A repeated request for the address already being connected is answered at once with
            // REQUEST_CANCELED and starts nothing new.
            if (TextUtils.equals(macAddress, connectingMac)) {
                callback.onResponse(REQUEST_CANCELED, null);
            } else {
                // A pending attempt to a different address is disconnected before the new one
                // starts.
                if (!TextUtils.isEmpty(connectingMac)) {
                    Log.i("lampdev", "connect: cancelRequest  mac=" + macAddress);
                    disconnectDevice(connectingMac);
                }
                // 连接新设备之前先清除所有已连接的设备
                List<BluetoothDevice> devices =
                        com.inuker.bluetooth.library.utils.BluetoothUtils.getConnectedBluetoothLeDevices();
                if (!CollectionUtils.isNullOrEmpty(devices)) {
                    for (int i = 0; i < devices.size(); i++) {
                        bluetoothClient.disconnect(devices.get(i).getAddress());
                    }
                }
                // Set before the client call, so a repeated connect() that arrives before the
                // response is caught by the check above.
                connectingMac = macAddress;
                // Registered per address; this listener later runs the connected setup and the
                // disconnect handling.
                bluetoothClient.registerConnectStatusListener(macAddress, connectStatusCallback);
                bluetoothClient.connect(macAddress, connectOptions,
                        new BleConnectResponse() {
                    @Override
                    public void onResponse(int status, BleGattProfile data) {
                        Log.i("lampdev", "onconnectResponse: code=" + status + ",mac=" +
                                macAddress + ",connecttingmac=" + connectingMac);
                        // A canceled response is swallowed: the caller is not told, and
                        // connectingMac keeps its value.
                        if (status != REQUEST_CANCELED) {
                            callback.onResponse(status, data);
                            connectingMac = "";
                        }

                        // On success, listeners hear STATUS_CONNECTED from here, separately from
                        // the setup that connectStatusCallback performs.
                        if (status == REQUEST_SUCCESS && responseListeners.size() > 0) {
                            for (String key : responseListeners.keySet()) {
                                responseListeners.get(key).onResult(
                                        STATUS_CONNECTED, macAddress);
                            }
                        }
                    }
                });
            }
        }
    }

    public void registerNotify(UUID servicesId, UUID characterId,
            BleNotifyResponse callback) {
        bluetoothClient.notify(connectedMac, servicesId, characterId, callback);
    }

    /**
     * Issues a one-shot read of the characteristic on connectedMac; the callback receives the
     * status and the bytes read.
     */
    public void registerRawNotify(UUID servicesId, UUID characterId,
            BleReadResponse callback) {
        bluetoothClient.read(connectedMac, servicesId, characterId, callback);
    }

    public void writeDescriptor(UUID servicesId, UUID characterId,
            UUID descriptorId, byte[] value) {
        // Unlike the characteristic writes below, the shared writeResponseCallback is passed here
        // without the MainThreadProxy wrap.
        bluetoothClient.writeDescriptor(connectedMac, servicesId, characterId, descriptorId, value,
                writeResponseCallback);
    }

    public void writeCharacteristic(UUID servicesId, UUID characterId,
            byte[] value) {
        // The logging callback is wrapped through MainThreadProxy before the client gets it;
        // writeCharacteristicWithCallback does the same with the caller's callback.
        BleWriteResponse callback = (BleWriteResponse) MainThreadProxy.wrap(writeResponseCallback);
        bluetoothClient.write(connectedMac, servicesId, characterId, value, callback);
    }

    public void writeCharacteristicWithCallback(UUID servicesId, UUID characterId,
            byte[] value, BleWriteResponse callback) {
        BleWriteResponse ct = (BleWriteResponse) MainThreadProxy.wrap(callback);
        bluetoothClient.write(connectedMac, servicesId, characterId, value, ct);
    }


    public String getConnectedMac() {
        return connectedMac;
    }

    public void unregisterBleStatusListener(BluetoothStateListener listener) {
        bluetoothClient.unregisterBluetoothStateListener(listener);
    }

    public void removeResponseListener(ResponseListener listener) {
        String name = listener.getClass().getSimpleName();
        if (responseListeners.containsKey(name)) {
            responseListeners.remove(name);
        }
    }

    public void disconnectDevice(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            bluetoothClient.disconnect(mac);
        }
    }

    public void stopSearch() {
        bluetoothClient.stopSearch();
    }

    public void refreshGattCache() {
        // Disconnects the recorded device, if any; a null or empty connectedMac makes this do
        // nothing.
        if (!TextUtils.isEmpty(connectedMac)) {
            bluetoothClient.disconnect(connectedMac);
        }

    }

    private static class SingletonHolder {
        private static BleConnectionManager INSTANCE = new BleConnectionManager();
    }

    /**
     * Receives STATUS_CONNECTED after a successful connect() and STATUS_DISCONNECTED from
     * connectStatusCallback, together with the device address.
     */
    public interface ResponseListener {

        void onResult(int status, String mac);
    }
}
