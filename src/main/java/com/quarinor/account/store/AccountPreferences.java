/*
 * Keeps account state in one private SharedPreferences file: the login flag, the authorization
 * code, the user name, per-user nicknames, and per-version guide and first-launch flags. A lazily
 * created singleton opens the file from the configured context. Every setter writes with commit,
 * so the value is on disk when the call returns.
 */
package com.quarinor.account.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountSdk;
import com.quarinor.library.util.ApiUrls;

public class AccountPreferences {

    private static volatile AccountPreferences instance;
    private SharedPreferences prefs;
    private final static String SP_NAME_CLOUD = "sp_name";

    private final static String SP_KEY_APP_GUIDE = "app_guide";
    private final static String SP_KEY_APP_VERSION_CODE = "app_version_code";
    private final static String SP_KEY_CLOUD_LOGIN_STATUS = "cloud_login_status";
    private final static String SP_KEY_CLOUD_AUTHORIZATION_CODE = "authorization_code";
    private final static String SP_KEY_CLOUD_USERNAME = "cloud_username";

    private AccountPreferences() {
        AccountConfig.init();
        if (AccountConfig.getContext() == null) {
            return;
        }
        AccountConfig.init();
        prefs = AccountConfig.getContext().getSharedPreferences(SP_NAME_CLOUD, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock lets only one instance be created.
     */
    public static AccountPreferences getInstance() {
        if (instance == null) {
            synchronized (AccountPreferences.class) {
                if (instance == null) {
                    instance = new AccountPreferences();
                }
            }
        }
        return instance;
    }

    public void setUsername(String username) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(SP_KEY_CLOUD_USERNAME, username);
        edit.commit();
    }

    public void setNickname(String username, String nickname) {
        SharedPreferences.Editor edit = prefs.edit();
        if (!TextUtils.isEmpty(username)) {
            // Each user gets a separate key; for example, user "u1" is stored under "u1.nick".
            // With an empty user name nothing is written.
            edit.putString(String.format("%s.%s", username, "nick"), nickname);
        }
        edit.commit();
    }

    public void setLoginStatus(boolean isLogined) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(SP_KEY_CLOUD_LOGIN_STATUS, isLogined);
        edit.commit();
    }

    public void setAuthorizationCode(String authorizationCode) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(SP_KEY_CLOUD_AUTHORIZATION_CODE, authorizationCode);
        edit.commit();
    }

    public void setOldFirstLaunch(boolean isOldFirstLaunch) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("old_first_luanch_app", isOldFirstLaunch);
        edit.commit();
    }
    public boolean isLoggedIn() {
        return prefs.getBoolean(SP_KEY_CLOUD_LOGIN_STATUS, false);
    }

    public String getUsername() {
        return prefs.getString(SP_KEY_CLOUD_USERNAME, "");
    }
    /**
     * Returns true only when the stored version code is at least the current one and the guide
     * flag for the current version is set. For example, a stored 42 with a current 43 returns
     * false, so the guide shows again after an update.
     */
    public boolean isGuideShown() {
        int lastVerCode = prefs.getInt(SP_KEY_APP_VERSION_CODE, 0);
        if (lastVerCode >= ApiUrls.getVersionCode(AccountSdk.getContext())) {
            return prefs.getBoolean(SP_KEY_APP_GUIDE
                    + ApiUrls.getVersionCode(AccountSdk.getContext()), false);
        }
        return false;
    }

    public void saveGuideShown() {
        SharedPreferences.Editor edit = prefs.edit();
        // Stores the current version code and sets the flag keyed by it; for version 43 that key
        // is "app_guide43".
        edit.putInt(SP_KEY_APP_VERSION_CODE, ApiUrls.getVersionCode(AccountSdk.getContext()));
        edit.putBoolean(SP_KEY_APP_GUIDE
                + ApiUrls.getVersionCode(AccountSdk.getContext()), true);
        edit.commit();
    }
    /**
     * 获取第一次启动软件标志位
     */
    public Boolean isFirstLaunchFlag() {
        SharedPreferences.Editor edit = prefs.edit();
        // Defaults to true until setOldFirstLaunch writes a value.
        return prefs.getBoolean("old_first_luanch_app", true);
    }
    public String getAuthorizationCode() {
        return prefs.getString(SP_KEY_CLOUD_AUTHORIZATION_CODE, "");
    }

    /**
     * Removing the login flag makes isLoggedIn fall back to false. The saved user name stays, so
     * the login screen can still fill it in.
     */
    public void clearAuthorization() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(SP_KEY_CLOUD_AUTHORIZATION_CODE);
        edit.remove(SP_KEY_CLOUD_LOGIN_STATUS);
        edit.commit();
    }


}
