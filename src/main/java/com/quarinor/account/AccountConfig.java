package com.quarinor.account;

import android.content.Context;

/**
 * sdk config.
 */
public class AccountConfig {
    /**
     * context.
     */
    private static Context context = null;

    /**
     * main activity class.
     */
    private static Class<?> mainActivityClass = null;

    /**
     * is in debug mode.
     */
    private static boolean debugMode = false;

    /**
     * account config instance.
     */
    private static AccountConfig instance = null;

    private static boolean initialized = false;

    private static boolean loggedIn = false;

    /**
     * account server address, read from the resources by init().
     */
    private static String serverAddress = null;

    /**
     * singleton.
     */
    public static AccountConfig getInstance() {
        // All state is static, so every instance reads and writes the same values.
        if (null == instance) {
            instance = new AccountConfig();
        }
        return instance;
    }

    /**
     *setup module context.
     * @param context context
     */
    public static void setContext(Context context) {
        // The given context stays referenced for the life of the process.
        AccountConfig.context = context;
    }

    /**
     * set the main activity class of the application.
     * @param activityClass the main activity class
     */
    public static void setMainActivityClass(Class<?> activityClass) {
        // SplashActivity builds its main intent from this; null until set.
        AccountConfig.mainActivityClass = activityClass;
    }

    /**
     * toggle debug mode.
     * @param debug set to true to debug mode
     */
    public static void setDebugMode(boolean debug) {
        AccountConfig.debugMode = debug;
    }

    /**
     * reads the module's settings from the context's resources, once a context is set.
     */
    public static void init() {
        if (!initialized && context != null) {
            serverAddress = context.getString(R.string.account_server_address);
            initialized = true;
        }
    }

    /**
     * get the account server address.
     * @return server address
     */
    public static String getServerAddress() {
        init();
        return AccountConfig.serverAddress;
    }

    /**
     * get this module's context.
     * @return context
     */
    public static Context getContext() {
        return AccountConfig.context;
    }

    /**
     * get the main activity class.
     * @return main activity class
     */
    public static Class<?> getMainActivityClass() {
        return AccountConfig.mainActivityClass;
    }

    /**
     * is in debug mode.
     * @return debug mode
     */
    public static boolean isDebugMode() {
        // Read by SplashActivity, which only considers the guide screen in debug mode.
        return AccountConfig.debugMode;
    }
}
