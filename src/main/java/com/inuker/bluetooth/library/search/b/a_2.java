package com.inuker.bluetooth.library.search.b;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.e;

public class a_2 extends e {

    /**
     * Kept as one field because stopLeScan must receive the same callback object that startLeScan
     * got.
     */
    private final BluetoothAdapter.LeScanCallback c = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            a(new SearchResult(device, rssi, scanRecord));
        }
    };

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
        a = BluetoothUtils.getBluetoothAdapter();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void a() {
        // A failing stop is logged and swallowed so super.a() still runs.
        try {
            a.stopLeScan(c);
        } catch (Exception e) {
            com.inuker.bluetooth.library.utils.BluetoothLog.e(e);
        }
        super.a();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void a(com.inuker.bluetooth.library.search.c.a_2 option) {
        super.a(option);

        a.startLeScan(c);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void b() {
        a.stopLeScan(c);
        super.b();
    }
}
