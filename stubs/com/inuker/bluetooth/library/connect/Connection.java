// Stand-in for the Bluetooth LE client library: one device's GATT link and its queue of requests.
package com.inuker.bluetooth.library.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.ConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.receiver.handler.LooperDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Created on the main thread; every GATT callback is handed to the main thread by the looper
 * dispatcher (receiver.handler.LooperDispatcher), so all state here is touched there only.
 */
public class Connection {

    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
    public static final int CANCELED = -2;
    public static final int STATUS_CONNECTED = 16;
    public static final int STATUS_DISCONNECTED = 32;

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int REQUEST_TIMEOUT = 10000;
    private static final int IDLE = 0;
    private static final int CONNECTING = 1;
    private static final int READY = 2;

    private static final int EVENT_STATE = 1;
    private static final int EVENT_DISCOVERED = 2;
    private static final int EVENT_READ = 3;
    private static final int EVENT_WRITE = 4;
    private static final int EVENT_DESCRIPTOR_WRITE = 5;
    private static final int EVENT_CHANGED = 6;

    private static final int READ = 1;
    private static final int WRITE = 2;
    private static final int WRITE_DESCRIPTOR = 3;
    private static final int NOTIFY = 4;

    private final Context context;
    private final String mac;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ConnectStatusListener> statusListeners = new ArrayList<>();
    private final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();
    private final LinkedList<Request> queue = new LinkedList<>();
    private Request current;

    private int state = IDLE;
    private BluetoothGatt gatt;
    private BleGattProfile profile;
    private BleConnectOptions options;
    private BleConnectResponse connectResponse;
    private int connectTries;
    private int discoverTries;

    private final LooperDispatcher dispatcher = new LooperDispatcher() {
        @Override
        public void handleOnCurrentThread(Object... objs) {
        }

        @Override
        public void handleOnMainThread(Object... objs) {
            onEvent(objs);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            dispatcher.postToMainThread(EVENT_STATE, g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            dispatcher.postToMainThread(EVENT_DISCOVERED, g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            dispatcher.postToMainThread(EVENT_READ, g, status, copy(ch.getValue()));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value,
                int status) {
            dispatcher.postToMainThread(EVENT_READ, g, status, copy(value));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            dispatcher.postToMainThread(EVENT_WRITE, g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            dispatcher.postToMainThread(EVENT_DESCRIPTOR_WRITE, g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            dispatcher.postToMainThread(EVENT_CHANGED, g, ch, copy(ch.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch,
                byte[] value) {
            dispatcher.postToMainThread(EVENT_CHANGED, g, ch, copy(value));
        }
    };

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            attemptFailed();
        }
    };

    private final Runnable discoverTimeout = new Runnable() {
        @Override
        public void run() {
            discoverFailed();
        }
    };

    private final Runnable requestTimeout = new Runnable() {
        @Override
        public void run() {
            finish(FAILED, null);
        }
    };

    public Connection(Context context, String mac) {
        this.context = context;
        this.mac = mac;
    }

    public void addStatusListener(ConnectStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    /**
     * Tries 1 + options.connectRetry times; each try waits options.connectTimeout ms for the link,
     * then discovers services, 1 + options.serviceDiscoverRetry times for at most
     * options.serviceDiscoverTimeout ms each.
     */
    public void connect(BleConnectOptions options, BleConnectResponse response) {
        if (state == READY) {
            response.onResponse(SUCCESS, profile);
            return;
        }
        BleConnectResponse replaced = connectResponse;
        connectResponse = response;
        if (replaced != null) {
            replaced.onResponse(CANCELED, null);
        }
        if (state == CONNECTING) {
            return;
        }
        this.options = options;
        state = CONNECTING;
        connectTries = 0;
        openGatt();
    }

    public void disconnect() {
        boolean wasReady = state == READY;
        closeGatt();
        endConnect(CANCELED);
        if (wasReady) {
            notifyStatus(STATUS_DISCONNECTED);
        }
    }

    public void read(UUID service, UUID character, BleReadResponse response) {
        enqueue(new Request(READ, service, character, null, null, response));
    }

    public void write(UUID service, UUID character, byte[] value, BleWriteResponse response) {
        enqueue(new Request(WRITE, service, character, null, value, response));
    }

    public void writeDescriptor(UUID service, UUID character, UUID descriptor, byte[] value,
            BleWriteResponse response) {
        enqueue(new Request(WRITE_DESCRIPTOR, service, character, descriptor, value, response));
    }

    public void notify(UUID service, UUID character, BleNotifyResponse response) {
        enqueue(new Request(NOTIFY, service, character, CLIENT_CONFIG,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, response));
    }

    private void openGatt() {
        discoverTries = 0;
        BluetoothDevice device = com.inuker.bluetooth.library.utils.BluetoothUtils.getRemoteDevice(mac);
        gatt = device == null ? null : device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            handler.post(connectTimeout);
        } else {
            handler.postDelayed(connectTimeout, options.connectTimeout);
        }
    }

    private void attemptFailed() {
        closeGatt();
        if (connectTries < options.connectRetry) {
            connectTries++;
            state = CONNECTING;
            openGatt();
        } else {
            endConnect(FAILED);
        }
    }

    private void discover() {
        if (gatt.discoverServices()) {
            handler.postDelayed(discoverTimeout, options.serviceDiscoverTimeout);
        } else {
            discoverFailed();
        }
    }

    private void discoverFailed() {
        handler.removeCallbacks(discoverTimeout);
        if (discoverTries < options.serviceDiscoverRetry) {
            discoverTries++;
            discover();
        } else {
            attemptFailed();
        }
    }

    private void onEvent(Object[] objs) {
        int event = (Integer) objs[0];
        if (objs[1] != gatt) {
            return; // a closed link
        }
        int status;
        switch (event) {
            case EVENT_STATE:
                status = (Integer) objs[2];
                int newState = (Integer) objs[3];
                if (state == CONNECTING && status == BluetoothGatt.GATT_SUCCESS
                        && newState == BluetoothProfile.STATE_CONNECTED) {
                    handler.removeCallbacks(connectTimeout);
                    discover();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (state == CONNECTING) {
                        attemptFailed();
                    } else if (state == READY) {
                        disconnect();
                    }
                }
                break;
            case EVENT_DISCOVERED:
                if (state != CONNECTING) {
                    break;
                }
                handler.removeCallbacks(discoverTimeout);
                if ((Integer) objs[2] == BluetoothGatt.GATT_SUCCESS) {
                    state = READY;
                    profile = new BleGattProfile(gatt.getServices());
                    notifyStatus(STATUS_CONNECTED);
                    endConnect(SUCCESS);
                } else {
                    discoverFailed();
                }
                break;
            case EVENT_READ:
                answer(READ, (Integer) objs[2], (byte[]) objs[3]);
                break;
            case EVENT_WRITE:
                answer(WRITE, (Integer) objs[2], null);
                break;
            case EVENT_DESCRIPTOR_WRITE:
                if (current != null && current.type == NOTIFY) {
                    answer(NOTIFY, (Integer) objs[2], null);
                } else {
                    answer(WRITE_DESCRIPTOR, (Integer) objs[2], null);
                }
                break;
            case EVENT_CHANGED:
                BluetoothGattCharacteristic ch = (BluetoothGattCharacteristic) objs[2];
                UUID service = ch.getService().getUuid();
                BleNotifyResponse response = notifyResponses.get(key(service, ch.getUuid()));
                if (response != null) {
                    response.onNotify(service, ch.getUuid(), (byte[]) objs[3]);
                }
                break;
        }
    }

    private void answer(int type, int status, byte[] value) {
        if (current != null && current.type == type) {
            finish(status == BluetoothGatt.GATT_SUCCESS ? SUCCESS : FAILED, value);
        }
    }

    /**
     * Drops the link and answers the requests still waiting with FAILED.
     */
    private void closeGatt() {
        state = IDLE;
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(discoverTimeout);
        handler.removeCallbacks(requestTimeout);
        notifyResponses.clear();
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
        List<Request> pending = new ArrayList<>(queue);
        if (current != null) {
            pending.add(0, current);
        }
        current = null;
        queue.clear();
        for (Request request : pending) {
            request.reply(FAILED, null);
        }
    }

    private void endConnect(int code) {
        BleConnectResponse response = connectResponse;
        connectResponse = null;
        if (response != null) {
            response.onResponse(code, code == SUCCESS ? profile : null);
        }
    }

    private void notifyStatus(int status) {
        for (ConnectStatusListener listener : new ArrayList<>(statusListeners)) {
            listener.onConnectStatusChanged(mac, status);
        }
    }

    private void enqueue(Request request) {
        if (state != READY) {
            request.reply(FAILED, null);
            return;
        }
        queue.add(request);
        next();
    }

    private void next() {
        if (current != null || queue.isEmpty()) {
            return;
        }
        current = queue.poll();
        if (current.start()) {
            handler.postDelayed(requestTimeout, REQUEST_TIMEOUT);
        } else {
            finish(FAILED, null);
        }
    }

    private void finish(int code, byte[] value) {
        handler.removeCallbacks(requestTimeout);
        Request request = current;
        current = null;
        if (request != null) {
            request.reply(code, value);
        }
        next();
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }

    private static byte[] copy(byte[] value) {
        return value == null ? null : value.clone();
    }

    private class Request {
        final int type;
        final UUID service;
        final UUID character;
        final UUID descriptor;
        final byte[] value;
        final Object response;

        Request(int type, UUID service, UUID character, UUID descriptor, byte[] value,
                Object response) {
            this.type = type;
            this.service = service;
            this.character = character;
            this.descriptor = descriptor;
            this.value = value;
            this.response = response;
        }

        /**
         * Starts the GATT operation; false when the device lacks the attribute or refuses.
         */
        boolean start() {
            BluetoothGattService s = gatt.getService(service);
            BluetoothGattCharacteristic ch = s == null ? null : s.getCharacteristic(character);
            if (ch == null) {
                return false;
            }
            switch (type) {
                case READ:
                    return gatt.readCharacteristic(ch);
                case WRITE:
                    ch.setValue(value);
                    return gatt.writeCharacteristic(ch);
                default:
                    if (type == NOTIFY && !gatt.setCharacteristicNotification(ch, true)) {
                        return false;
                    }
                    BluetoothGattDescriptor desc = ch.getDescriptor(descriptor);
                    if (desc == null) {
                        return false;
                    }
                    desc.setValue(value);
                    return gatt.writeDescriptor(desc);
            }
        }

        void reply(int code, byte[] data) {
            switch (type) {
                case READ:
                    ((BleReadResponse) response).onResponse(code, code == SUCCESS ? data : null);
                    break;
                case NOTIFY:
                    if (code == SUCCESS) {
                        notifyResponses.put(key(service, character), (BleNotifyResponse) response);
                    }
                    ((BleNotifyResponse) response).onResponse(code);
                    break;
                default:
                    ((BleWriteResponse) response).onResponse(code);
                    break;
            }
        }
    }
}
