/*
 * Stores the access and refresh tokens with absolute expiry times in one private SharedPreferences
 * file, opened through AccountConfig's context on each call. getTokenStatus uses local data alone
 * to decide whether the session is usable, needs a refresh, or is over. checkAndRefresh asks the
 * server about the access token and falls back to refreshTokenNow, which either saves new tokens
 * or clears them all and reports logout. The answers reach the listener through
 * CloudRequestManager.request on the main thread.
 */
package com.quarinor.account.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.mode.CloudV1Login;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the access and refresh tokens with their expiry times, and renews them with the server.
 */
public class TokenManager {
    /**
     * The token keys have a file of their own, which lets clearTokens wipe the whole file.
     */
    private static final String SP_NAME_TOKEN = "sp_token";
    private static final String KEY_ACCESS = "access_token";
    private static final String KEY_REFRESH = "refresh_token";
    private static final String KEY_ACCESS_EXPIRE_AT = "access_expire_at";
    private static final String KEY_REFRESH_EXPIRE_AT = "refresh_expire_at";
    private static TokenManager instance;

    public static synchronized TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AccountConfig.getContext().getSharedPreferences(SP_NAME_TOKEN, Context.MODE_PRIVATE);
    }

    /**
     * Stores the tokens; the expiry values are the seconds each stays valid from now.
     */
    public void saveTokens(String accessToken, String refreshToken, String refreshExpire, String accessExpire) {
        long now = System.currentTimeMillis();
        // Expiry is stored in absolute milliseconds: an accessExpire of "3600" at now = 1,000,000
        // gives 1,000,000 + 3,600,000 = 4,600,000. The refresh expiry comes before the access
        // expiry in the parameters. A null or non-numeric expiry makes Long.parseLong throw before
        // commit, so nothing is saved.
        prefs().edit()
                .putString(KEY_ACCESS, accessToken)
                .putString(KEY_REFRESH, refreshToken)
                .putLong(KEY_ACCESS_EXPIRE_AT, now + Long.parseLong(accessExpire) * 1000)
                .putLong(KEY_REFRESH_EXPIRE_AT, now + Long.parseLong(refreshExpire) * 1000)
                .commit();
    }

    public void clearTokens() {
        // Removes every entry in the token file, tokens and expiry times alike.
        prefs().edit().clear().commit();
    }

    public String getAccessToken() {
        return prefs().getString(KEY_ACCESS, "");
    }

    /**
     * ACCESS while the access token is valid, REFRESH while only the refresh token is, else LOGOUT.
     */
    public TokenStatus getTokenStatus() {
        long now = System.currentTimeMillis();
        // A missing expiry reads as 0, which no current time is below, so a token without an
        // expiry is never ACCESS. The access token is tested first, so a valid one wins even when
        // the refresh token has expired.
        if (!getAccessToken().isEmpty() && now < prefs().getLong(KEY_ACCESS_EXPIRE_AT, 0)) {
            return TokenStatus.ACCESS;
        }
        if (!prefs().getString(KEY_REFRESH, "").isEmpty() && now < prefs().getLong(KEY_REFRESH_EXPIRE_AT, 0)) {
            return TokenStatus.REFRESH;
        }
        return TokenStatus.LOGOUT;
    }

    /**
     * Asks the server whether the access token still holds, and refreshes it when it does not.
     */
    public void checkAndRefresh(final String authorizationCode, final TokenRefreshListener listener) {
        Map<String, String> body = new HashMap<>();
        body.put("token", getAccessToken());
        final CloudRequestManager requests = CloudRequestManager.getInstance();
        requests.request(requests.getService().checkToken(body), new CloudRequestManager.ResponseListener() {
            @Override
            public void onResponse(Object object) {
                CloudV1Login.Response response = (CloudV1Login.Response) object;
                // Any answer other than error "0", including a failed request, leads to a refresh
                // attempt.
                if (response != null && "0".equals(response.getError())) {
                    listener.onRefreshResult(true);
                } else {
                    refreshTokenNow(authorizationCode, listener);
                }
            }
        });
    }

    /**
     * Trades the refresh token for new tokens. A refresh token the server refuses ends the
     * session (onLogout); a failed request reports false.
     */
    public void refreshTokenNow(String authorizationCode, final TokenRefreshListener listener) {
        Map<String, String> body = new HashMap<>();
        // A missing refresh token is sent as an empty string; the request is still made.
        body.put("refresh_token", prefs().getString(KEY_REFRESH, ""));
        body.put("authorizationcode", authorizationCode);
        final CloudRequestManager requests = CloudRequestManager.getInstance();
        requests.request(requests.getService().refreshToken(body), new CloudRequestManager.ResponseListener() {
            @Override
            public void onResponse(Object object) {
                CloudV1Login.Response response = (CloudV1Login.Response) object;
                // A failed request changes nothing stored and reports false, unlike the refusal
                // below.
                if (response == null) {
                    listener.onRefreshResult(false);
                } else if ("0".equals(response.getError())) {
                    saveTokens(response.getAccess_token(), response.getRefresh_token(),
                            response.getRefresh_token_expire(), response.getAccess_token_expire());
                    listener.onRefreshResult(true);
                } else {
                    // The tokens are cleared before onLogout, so getTokenStatus already returns
                    // LOGOUT inside that callback.
                    clearTokens();
                    listener.onLogout();
                }
            }
        });
    }

    public enum TokenStatus {
        ACCESS, REFRESH, LOGOUT
    }

    /**
     * Each refresh attempt ends in exactly one call on this listener.
     */
    public interface TokenRefreshListener {
        void onLogout();

        void onRefreshResult(boolean succeeded);
    }
}
