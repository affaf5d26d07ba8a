// Stand-in for the X5 engine's browser-UI client (WebChromeClient): load progress and the JS prompt, handed on from android.webkit.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;

public class WebChromeClient {

    /**
     * Load progress, 0-100.
     */
    public void onProgressChanged(WebView webView, int progress) {
    }

    /**
     * The page called prompt(message, defaultValue): return true once result has been (or will be) answered.
     */
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }
}
