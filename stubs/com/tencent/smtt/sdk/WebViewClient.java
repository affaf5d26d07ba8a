// Stand-in for the X5 engine's page client (WebViewClient): the page callbacks WebView hands on from android.webkit; all do nothing by default.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class WebViewClient {

    /**
     * A link is about to be opened: true keeps it from loading in the view.
     */
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    /**
     * The page has finished loading.
     */
    public void onPageFinished(WebView webView, String url) {
    }

    /**
     * The main page failed to load.
     */
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }

    /**
     * A resource request failed.
     */
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
    }

    /**
     * The page's certificate has an error.
     */
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
    }
}
