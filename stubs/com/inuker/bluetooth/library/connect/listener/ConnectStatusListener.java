// Stand-in for the Bluetooth LE client library: listener of one device's connection status.
package com.inuker.bluetooth.library.connect.listener;

public interface ConnectStatusListener {

    /**
     * @param status 16 when connected (services discovered), 32 when the link is gone
     */
    void onConnectStatusChanged(String mac, int status);
}
