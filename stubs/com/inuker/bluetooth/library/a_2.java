// Stand-in for the Bluetooth LE client library: the client (search, connect, read, write, notify).
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.inuker.bluetooth.library.connect.Connection;
import com.inuker.bluetooth.library.connect.c.d;
import com.inuker.bluetooth.library.connect.c.e;
import com.inuker.bluetooth.library.connect.c.h;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchRunner;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Call it on the main thread; every response is answered there.
 */
public class a_2 {

    private final Context context;
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<com.inuker.bluetooth.library.connect.a.b, BroadcastReceiver> stateReceivers =
            new HashMap<>();
    private SearchRunner search;

    public a_2(Context context) {
        this.context = context.getApplicationContext();
        BluetoothUtils.setContext(context);
    }

    /**
     * Registers a listener of the phone's Bluetooth switch: true when it is on, false when off.
     */
    public void a(final com.inuker.bluetooth.library.connect.a.b listener) {
        if (stateReceivers.containsKey(listener)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    listener.a(true);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    listener.a(false);
                }
            }
        };
        stateReceivers.put(listener, receiver);
        BluetoothUtils.registerReceiver(receiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void b(com.inuker.bluetooth.library.connect.a.b listener) {
        BroadcastReceiver receiver = stateReceivers.remove(listener);
        if (receiver != null) {
            BluetoothUtils.unregisterReceiver(receiver);
        }
    }

    /**
     * Starts a search; one still running is cancelled first.
     */
    public void a(SearchRequest request, com.inuker.bluetooth.library.search.c.b response) {
        a();
        search = new SearchRunner(request, response);
        search.start();
    }

    /**
     * Stops the running search, if any.
     */
    public void a() {
        SearchRunner running = search;
        search = null;
        if (running != null) {
            running.cancel();
        }
    }

    /**
     * Disconnects the device, or cancels its connect in progress.
     */
    public void a(String mac) {
        Connection connection = connections.get(mac);
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void a(String mac, com.inuker.bluetooth.library.connect.a.a_2 listener) {
        connection(mac).addStatusListener(listener);
    }

    public void a(String mac, BleConnectOptions options,
            com.inuker.bluetooth.library.connect.c.a_2 response) {
        connection(mac).connect(options, response);
    }

    /**
     * Switches on notifications of the characteristic; each one then reaches the response.
     */
    public void a(String mac, UUID service, UUID character, d response) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            response.a(Connection.FAILED);
        } else {
            connection.notify(service, character, response);
        }
    }

    /**
     * Reads the characteristic.
     */
    public void a(String mac, UUID service, UUID character, e response) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            response.a(Connection.FAILED, null);
        } else {
            connection.read(service, character, response);
        }
    }

    public void a(String mac, UUID service, UUID character, UUID descriptor, byte[] value,
            h response) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            response.a(Connection.FAILED);
        } else {
            connection.writeDescriptor(service, character, descriptor, value, response);
        }
    }

    public void a(String mac, UUID service, UUID character, byte[] value, h response) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            response.a(Connection.FAILED);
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
