// Stand-in for the X5 engine's WebSettings: each setter hands on to the android.webkit.WebSettings of the view.
package com.tencent.smtt.sdk;

/**
 * Every setting goes to the system android.webkit view, whereas the X5 SDK applies it to its own
 * engine when that engine is loaded.
 */
public class WebSettings {

    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;

    /**
     * Holds only NARROW_COLUMNS, fewer constants than the X5 SDK's enum.
     */
    public enum LayoutAlgorithm {
        NARROW_COLUMNS
    }

    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    public void setCacheMode(int cacheMode) {
        mSettings.setCacheMode(cacheMode);
    }

    public String getUserAgentString() {
        return mSettings.getUserAgentString();
    }

    public void setUserAgentString(String userAgent) {
        mSettings.setUserAgentString(userAgent);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        mSettings.setJavaScriptEnabled(enabled);
    }

    public void setDomStorageEnabled(boolean enabled) {
        mSettings.setDomStorageEnabled(enabled);
    }

    public void setSupportZoom(boolean enabled) {
        mSettings.setSupportZoom(enabled);
    }

    public void setUseWideViewPort(boolean enabled) {
        mSettings.setUseWideViewPort(enabled);
    }

    public void setLoadWithOverviewMode(boolean enabled) {
        mSettings.setLoadWithOverviewMode(enabled);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) {
        mSettings.setJavaScriptCanOpenWindowsAutomatically(enabled);
    }

    public void setAllowFileAccess(boolean enabled) {
        mSettings.setAllowFileAccess(enabled);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        mSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }
}
