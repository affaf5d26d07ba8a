// Stand-in for the Bluetooth LE client library: the client (search, connect, read, write, notify).
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.inuker.bluetooth.library.connect.Connection;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.listener.ConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchRunner;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Call it on the main thread; every response is answered there.
 */
public class BluetoothClient {

    private final Context context;
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<BluetoothStateListener, BroadcastReceiver> stateReceivers = new HashMap<>();
    private SearchRunner search;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
        BluetoothUtils.setContext(context);
    }

    /**
     * Registers a listener of the phone's Bluetooth switch: true when it is on, false when off.
     */
    public void registerBluetoothStateListener(final BluetoothStateListener listener) {
        if (stateReceivers.containsKey(listener)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    listener.onBluetoothStateChanged(true);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    listener.onBluetoothStateChanged(false);
                }
            }
        };
        stateReceivers.put(listener, receiver);
        BluetoothUtils.registerReceiver(receiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        BroadcastReceiver receiver = stateReceivers.remove(listener);
        if (receiver != null) {
            BluetoothUtils.unregisterReceiver(receiver);
        }
    }

    /**
     * Starts a search; one still running is cancelled first.
     */
    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        search = new SearchRunner(request, response);
        search.start();
    }

    /**
     * Stops the running search, if any.
     */
    public void stopSearch() {
        SearchRunner running = search;
        search = null;
        if (running != null) {
            running.cancel();
        }
    }

    /**
     * Disconnects the device, or cancels its connect in progress.
     */
    public void disconnect(String mac) {
        Connection connection = connections.get(mac);
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void registerConnectStatusListener(String mac, ConnectStatusListener listener) {
        connection(mac).addStatusListener(listener);
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        connection(mac).connect(options, response);
    }

    /**
     * Switches on notifications of the characteristic; each one then reaches the response.
     */
    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        // With no connection kept for that address, this stub answers FAILED at once, inside the
        // call itself, and read and write do the same below; the library instead hands its
        // responses to the caller through a post to the main thread.
        Connection connection = connections.get(mac);
        if (connection == null) {
            response.onResponse(Connection.FAILED);
        } else {
            connection.notify(service, character, response);
        }
    }

    /**
     * Reads the characteristic.
     */
    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            response.onResponse(Connection.FAILED, null);
        } else {
            connection.read(service, character, response);
        }
    }

    public void writeDescriptor(String mac, UUID service, UUID character, UUID descriptor,
            byte[] value, BleWriteResponse response) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            response.onResponse(Connection.FAILED);
        } else {
            connection.writeDescriptor(service, character, descriptor, value, response);
        }
    }

    public void write(String mac, UUID service, UUID character, byte[] value,
            BleWriteResponse response) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            response.onResponse(Connection.FAILED);
        } else {
            connection.write(service, character, value, response);
        }
    }

    private Connection connection(String mac) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            connection = new Connection(context, mac);
            if (!TextUtils.isEmpty(mac)) {
                connections.put(mac, connection);
            }
        }
        return connection;
    }
}
