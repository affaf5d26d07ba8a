// Stand-in for the Bluetooth LE client library: listener of the phone's Bluetooth switch.
package com.inuker.bluetooth.library.connect.listener;

public interface BluetoothStateListener {

    void onBluetoothStateChanged(boolean opened);
}
