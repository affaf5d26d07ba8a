// Stand-in for the X5 engine's page client (WebViewClient): the page callbacks WebView hands on from android.webkit; all do nothing by default.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.j;
import com.tencent.smtt.export.external.interfaces.k;
import com.tencent.smtt.export.external.interfaces.l;

public class o {

    /**
     * The error of a failed resource request.
     */
    public static class a_2 {
        a_2() {
        }
    }

    /**
     * A link is about to be opened: true keeps it from loading in the view.
     */
    public boolean a(WebView webView, String url) {
        return false;
    }

    /**
     * The page has finished loading.
     */
    public void b(WebView webView, String url) {
    }

    /**
     * The main page failed to load.
     */
    public void a(WebView webView, int errorCode, String description, String failingUrl) {
    }

    /**
     * A resource request failed.
     */
    public void a(WebView webView, l request, a_2 error) {
    }

    /**
     * The page's certificate has an error.
     */
    public void a(WebView webView, k handler, j error) {
    }
}
