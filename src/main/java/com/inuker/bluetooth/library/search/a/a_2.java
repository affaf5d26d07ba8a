package com.inuker.bluetooth.library.search.a;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.e;

public class a_2 extends e {

    private b c;

    /**
     * Holder class gives lazy creation on the first c() call, guarded by JVM class initialisation.
     */
    private static class a_3 {
        private static a_2 a = new a_2();
    }

    public static a_2 c() {
        return a_3.a;
    }

    private a_2() {
        a = com.inuker.bluetooth.library.utils.BluetoothUtils.getBluetoothAdapter();
    }

    private class b extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Short.MIN_VALUE stands in when the broadcast carries no RSSI extra.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                SearchResult result = new SearchResult(device, rssi, null);
                a(result);
            }
        }
    }

    /**
     * Registers the device found receiver once.
     */
    private void d() {
        // The null check keeps at most one receiver registered; e() resets it so a later start
        // registers again.
        if (c == null) {
            c = new b();
            com.inuker.bluetooth.library.utils.BluetoothUtils.registerReceiver(c, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
    }

    /**
     * Unregisters the device found receiver if registered.
     */
    private void e() {
        if (c != null) {
            com.inuker.bluetooth.library.utils.BluetoothUtils.unregisterReceiver(c);
            c = null;
        }
    }

    @Override
    public void a() {
        // Unregistering first means no found broadcasts reach a() while discovery is being
        // cancelled.
        e();
        if (a.isDiscovering()) {
            a.cancelDiscovery();
        }
        super.a();
    }

    @Override
    public void a(com.inuker.bluetooth.library.search.c.a_2 option) {
        super.a(option);

        d();

        // A discovery already running is cancelled so startDiscovery always begins a new one.
        if (a.isDiscovering()) {
            a.cancelDiscovery();
        }
        a.startDiscovery();
    }

    @Override
    protected void b() {
        e();
        if (a.isDiscovering()) {
            a.cancelDiscovery();
        }
        super.b();
    }
}
