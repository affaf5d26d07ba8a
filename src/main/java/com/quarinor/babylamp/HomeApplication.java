/*
 * Application that keeps itself as a static instance and, on creation, initialises the account
 * module with HomeActivity and registers BridgeImpl on FXJSBridge under the name BridgeImpl.
 */
package com.quarinor.babylamp;

import android.app.Application;

import com.quarinor.account.AccountSdk;
import com.quarinor.babylamp.common.webview.BridgeImpl;
import com.quarinor.babylamp.common.webview.FXJSBridge;
import com.quarinor.babylamp.ui.activitys.HomeActivity;

/**
 * The application: sets up the account module for the rest of the app.
 */
public class HomeApplication extends Application {
    private static HomeApplication instance;

    public static HomeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs.
        instance = this;
        AccountSdk.init(this, HomeActivity.class);
        AccountSdk.initManager(this);
        FXJSBridge.register("BridgeImpl", BridgeImpl.class);
    }
}
