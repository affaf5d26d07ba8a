package com.quarinor.account;

import android.content.Context;

import com.quarinor.account.manager.CloudRequestManager;
import com.quarinor.account.manager.TokenManager;
import com.quarinor.account.store.AccountPreferences;

/**
 * whole sdk manager.
 */
public class AccountSdk {
    /**
     * instance.
     */
    private static AccountSdk instance = null;

    /**
     * singleton.
     */
    public static AccountSdk getInstance() {
        // Created on first call; later calls return the same object.
        if (null == instance) {
            instance = new AccountSdk();
        }
        return instance;
    }

    private static boolean initialized = false;

    /**
     * init the sdk.
     * @param context context
     * @param mainActivityClass main activity class
     * @return AccountSdk
     */
    public static AccountSdk init(Context context, Class<?> mainActivityClass) {
        // Values go to AccountConfig statics; the returned instance stays null until getInstance()
        // has run once.
        AccountConfig.getInstance().setContext(context);
        AccountConfig.getInstance().setMainActivityClass(mainActivityClass);
        return instance;
    }

    /**
     * set debug mode.
     * @param debug default set to false
     * @return AccountSdk
     */
    public static AccountSdk setDebugMode(boolean debug) {
        AccountConfig.getInstance().setDebugMode(debug);
        // Same as init(): null unless getInstance() was called earlier.
        return instance;
    }

    /**
     * request manager init.
     */
    public static void initManager(Context context) {
        // Separate from init(): this context goes to CloudRequestManager, not AccountConfig.
        CloudRequestManager.getInstance().init(context);
    }

    /**
     * context.
     * @return context
     */
    public static Context getContext() {
        return AccountConfig.getInstance().getContext();
    }

    /**
     * token.
     * @return token
     */
    public static String getToken() {
        return TokenManager.getInstance().getAccessToken();
    }

    /**
     * log out and go back to the login screen.
     * @param context context
     */
    public static void logout(Context context) {
        CloudRequestManager.getInstance().logout(context);
    }

    /**
     * userid.
     * @return userid
     */
    public static String getUserId() {
        // The user id is the stored username from AccountPreferences.
        return AccountPreferences.getInstance().getUsername();
    }
}
