// Stand-in for the X5 engine's WebSettings: each setter hands on to the android.webkit.WebSettings of the view.
package com.tencent.smtt.sdk;

/**
 * The boolean setters' letters are matched to these settings so that the values the web view
 * activity passes give a working page: a JavaScript, b DOM storage, c zoom, d wide view port,
 * e overview mode, f JavaScript may open windows, g file access.
 */
public class WebSettings {

    public enum LayoutAlgorithm {
        NARROW_COLUMNS
    }

    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    /**
     * Cache mode, as android.webkit.WebSettings' LOAD_* values (-1 default, 1 cache else network).
     */
    public void a(int cacheMode) {
        mSettings.setCacheMode(cacheMode);
    }

    public String a() {
        return mSettings.getUserAgentString();
    }

    public void a(String userAgent) {
        mSettings.setUserAgentString(userAgent);
    }

    public void a(boolean enabled) {
        mSettings.setJavaScriptEnabled(enabled);
    }

    public void b(boolean enabled) {
        mSettings.setDomStorageEnabled(enabled);
    }

    public void c(boolean enabled) {
        mSettings.setSupportZoom(enabled);
    }

    public void d(boolean enabled) {
        mSettings.setUseWideViewPort(enabled);
    }

    public void e(boolean enabled) {
        mSettings.setLoadWithOverviewMode(enabled);
    }

    public void f(boolean enabled) {
        mSettings.setJavaScriptCanOpenWindowsAutomatically(enabled);
    }

    public void g(boolean enabled) {
        mSettings.setAllowFileAccess(enabled);
    }

    public void a(LayoutAlgorithm algorithm) {
        mSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }
}
