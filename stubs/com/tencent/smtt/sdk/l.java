// Stand-in for the X5 engine's browser-UI client (WebChromeClient): load progress and the JS prompt, handed on from android.webkit.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.h;

public class l {

    /**
     * Load progress, 0-100.
     */
    public void a(WebView webView, int progress) {
    }

    /**
     * The page called prompt(message, defaultValue): return true once result has been (or will be) answered.
     */
    public boolean a(WebView webView, String url, String message, String defaultValue, h result) {
        return false;
    }
}
