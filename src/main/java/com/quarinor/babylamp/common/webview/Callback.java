/*
 * Delivers bridge replies to the page by loading a javascript: URL that calls
 * FXJSBridge.onComplete with the reply JSON, or FXJSBridge.onLogOut. The web view is held weakly
 * and is touched only in runnables posted to the main looper, so handlers on any thread can reply.
 */
package com.quarinor.babylamp.common.webview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class Callback {
    private static final String CALLBACK_JS_FORMAT = "javascript:FXJSBridge.onComplete(%s);";
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private int mPort;
    private WeakReference<WebView> mWebViewRef;

    /**
     * Leaves no web view, so apply and logout do nothing and getPort returns 0.
     */
    public Callback() {
    }

    public Callback(WebView webView,int port) {
        mWebViewRef = new WeakReference<>(webView);
        mPort = port;
    }

    public void apply(JSONObject result) {
        // A null result becomes the text null, giving onComplete(null).
        final String script = String.format(CALLBACK_JS_FORMAT, String.valueOf(result));
        if (mWebViewRef != null && mWebViewRef.get() != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WebView webView = mWebViewRef.get();
                    // Checked again because the reference can be cleared between posting and
                    // running.
                    if (webView != null) {
                        webView.loadUrl(script);
                    }
                }
            });
        }
    }

    public int getPort() {
        return mPort;
    }

    public void logout() {
        if (mWebViewRef != null && mWebViewRef.get() != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("jsbridge_dev","执行退出");
                    WebView webView = mWebViewRef.get();
                    if (webView != null) {
                        webView.loadUrl("javascript:FXJSBridge.onLogOut();");
                    }
                }
            });
        }
    }

}
