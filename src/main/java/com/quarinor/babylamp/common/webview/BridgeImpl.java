/*
 * Handles requests that page scripts send through FXJSBridge: whether the bridge is supported,
 * whether a class and function are exposed, handing out an access token, and logging out. Each
 * handler reads its fields from the request's data object and answers through the Callback. The
 * reply wraps a status object with code and msg, sometimes a data object, and the request's port
 * so the page can match the reply. Token requests may answer later, from TokenManager's refresh
 * listener.
 */
package com.quarinor.babylamp.common.webview;

import android.util.Log;

import com.quarinor.account.AccountSdk;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.account.manager.TokenManager;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeImpl {

    /**
     * Holds the map that FXJSBridge returns, reassigned from it on every function check, so
     * classes registered since then are seen.
     */
    public static Map<String, HashMap<String, Method>> exposedMethods = new HashMap<>();

    /**
     * Answers isSupport 1 when js_ver is at least 1, else 0; e.g. js_ver 0 gives isSupport 0. A
     * missing js_ver throws before any reply. The port argument, not callback.getPort(), labels
     * the reply, and FXJSBridge passes the same value to both.
     */
    public static void isNativeConfig(WebView webView, JSONObject data, int port, Callback callback) throws JSONException {
        int js_ver = data.getInt("js_ver");
        boolean isConfig = false;
        if ( js_ver >= 1) {
            isConfig = true;
        }
        if (callback != null) {
            try {
                JSONObject result_success = new JSONObject();
                result_success.put("code", 0);
                result_success.put("msg", "成功");
                JSONObject j_isSupport = new JSONObject();
                j_isSupport.put("isSupport", isConfig ? 1 : 0);
                callback.apply(getJsonObject(port, result_success, j_isSupport));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replies code 1 when the class is registered and has a bridge method named by func, else 0;
     * unlike the token replies, 1 here means found. A null msg makes JSONObject.put drop the key,
     * so status holds only code.
     */
    public static void isNativeFuncConfiged(WebView webView, JSONObject data, int i, Callback callback) throws JSONException {
        String clazz = data.getString("class");
        String method = data.getString("func");
        exposedMethods = FXJSBridge.getExposedMethods();
        HashMap<String, Method> exposedMethod = new HashMap<>();
        exposedMethod = exposedMethods.get(clazz);
        if (exposedMethod == null) {//没有这个类
            call(0, null, callback);
        } else {
            Method methodObj = exposedMethod.get(method);
            if (methodObj == null) {//这个类没有这个方法
                call(0, null, callback);
            } else {
                call(1, null, callback);
            }
        }
    }

    /**
     * The request must carry isRefresh, hasOldToken and token, or getInt or getString throws
     * before any reply. With isRefresh 1 the reply follows the TokenManager status: REFRESH starts
     * a refresh with the stored authorization code and replies from its listener, ACCESS replies
     * at once with the current token, and anything else replies code 1. Code 0 means a token is
     * returned.
     */
    public static void requestTokenFromNative(WebView webView, JSONObject data, int i, final Callback callback) throws JSONException {
        int isRefresh = data.getInt("isRefresh");
        int hasOldToken = data.getInt("hasOldToken");
        final String token = data.getString("token");
        Log.e("jsbridge_dev","requestTokenFromNative:"+isRefresh+" "+hasOldToken);
        if (isRefresh == 1) {
            if (TokenManager.getInstance().getTokenStatus().equals(TokenManager.TokenStatus.REFRESH)) {
                TokenManager.getInstance().refreshTokenNow(AccountPreferences.getInstance().getAuthorizationCode(), new TokenManager.TokenRefreshListener() {
                    @Override
                    public void onRefreshResult(boolean isSuccess) {
                        if (isSuccess) {
                            Log.e("jsbridge_dev", "requestTokenFromNative: refresh success");
                            call(0, null, TokenManager.getInstance().getAccessToken(), callback);
                        } else {
                            Log.e("jsbridge_dev", "requestTokenFromNative: refresh failed");
                            AccountPreferences.getInstance().setLoginStatus(false);
                            call(1, null, null, callback);
                        }
                    }

                    @Override
                    public void onLogout() {
                        Log.e("jsbridge_dev", "requestTokenFromNative: need retry login");
                        AccountPreferences.getInstance().setLoginStatus(false);
                        // Besides clearing the login flag, a forced logout also logs out through
                        // AccountSdk with the web view's context.
                        AccountSdk.logout(webView.getContext());
                        call(1, null, null, callback);
                    }
                });
            } else if (TokenManager.getInstance().getTokenStatus().equals(TokenManager.TokenStatus.ACCESS)) {
                call(0, null, TokenManager.getInstance().getAccessToken(), callback);
            } else {
                call(1, null, null, callback);
            }

        } else if (isRefresh == 0 && hasOldToken == 0) {
            // Without refresh or an old token, the reply depends only on the stored login flag. An
            // empty access token is sent as null, and put with null drops the token key, so data
            // becomes {}.
            if (AccountPreferences.getInstance().isLoggedIn()) {
                if (callback != null) {
                    Log.e("jsbridge_dev", "default loging");
                    call(0, null, "".equals(TokenManager.getInstance().getAccessToken()) ? null : TokenManager.getInstance().getAccessToken(), callback);
                }
            } else {
                if (callback != null) {
                    call(1, null, null, callback);
                }
                Log.e("jsbridge_dev", "default loging failed");
            }
        }


    }

    public static void requestNativeLogOut(WebView webView, JSONObject data, int i, final Callback callback) throws JSONException {
        Log.e("jsbridge_dev", "RxBus:logout");
        AccountSdk.logout(webView.getContext());
    }

    /**
     * Status-only reply with no data object; e.g. call(1, null, cb) sends
     * {"port":p,"status":{"code":1}}, since the null msg is dropped.
     */
    public static void call(int code, String msg, Callback callback) {
        try {
            JSONObject data = new JSONObject();
            data.put("code", code);
            data.put("msg", msg);
            callback.apply(getJSONObject(callback.getPort(), data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the three-argument form, a null msg becomes the string "null" and a data object is
     * always added; e.g. call(0, null, "abc", cb) sends
     * {"port":p,"status":{"code":0,"msg":"null"},"data":{"token":"abc"}}.
     */
    public static void call(int code, String msg, String token, Callback callback) {
        try {
            JSONObject data = new JSONObject();
            data.put("code", code);
            if (msg == null) {
                data.put("msg", "null");
            } else {
                data.put("msg", msg);
            }
            JSONObject jsToken = new JSONObject();
            jsToken.put("token", token);
            callback.apply(getJsonObject(callback.getPort(), data, jsToken));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void executeCallback(int code, String msg, String token, Callback callback) {
        try {
            JSONObject status = new JSONObject();
            status.put("code", code);
            status.put("msg", msg);
            JSONObject data = new JSONObject();
            callback.apply(getJsonObject(callback.getPort(), status, data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On JSONException returns null, which Callback.apply sends as onComplete(null).
     */
    private static JSONObject getJSONObject(int port, JSONObject status) {
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("port", port);
            retObj.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
            retObj = null;
        }
        return retObj;
    }

    private static JSONObject getJsonObject(int code, String msg, JSONObject result) {
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("code", code);
            retObj.put("msg", msg);
            retObj.putOpt("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
            retObj = null;
        }

        return retObj;
    }

    /**
     * Same as the two-part form plus a data key; a null data argument leaves that key out.
     */
    private static JSONObject getJsonObject(int port, JSONObject status, JSONObject data) {
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("port", port);
            retObj.put("status", status);
            retObj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
            retObj = null;
        }
        return retObj;
    }
}
