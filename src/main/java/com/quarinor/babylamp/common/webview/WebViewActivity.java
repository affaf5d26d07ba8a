/*
 * Shows a web page in a web view, with a progress bar while loading and a reload view when the
 * main frame fails. onInitData relies on onInitView having set the three views. It configures the
 * settings and both clients, then reads the url extra. JavaScript prompts are routed to
 * FXJSBridge.callJava, which is how page scripts call native handlers, and replies come back as
 * javascript: URLs through Callback.
 */
package com.quarinor.babylamp.common.webview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewActivity extends BaseActivity {

    public WebView mWebView;
    private ProgressBar mProgressBar;
    private RelativeLayout webReload;
    /**
     * Cleared by load errors, then read and reset by onPageFinished, so each new load starts out
     * assumed successful.
     */
    private boolean isLoadSucess = true;
    /**
     * When false, every JavaScript prompt is answered with null, which turns the bridge off.
     */
    private boolean isNeedLogin = true;
    /**
     * Set from the url extra only at the end of onInitData; until then every prompt is answered
     * with null.
     */
    private String url;

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_market;
    }

    @Override
    protected void onTitleBack() {
        // Back steps through the page history first and closes the screen only when there is none;
        // onBackPressed takes the same path.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        onTitleBack();
    }

    @Override
    protected void onInitData(Intent intent) {
        setWebSetting(mWebView.getSettings());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // This older callback fires for a failing load and marks it failed.
                isLoadSucess = false;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only main-frame failures count, so a broken image or script does not bring up
                // the reload view.
                if (webResourceRequest.isForMainFrame() == true) {
                    isLoadSucess = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String pageUrl) {
                // Returning false lets the web view load the link itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String pageUrl) {
                super.onPageFinished(webView, pageUrl);
                mProgressBar.setVisibility(View.GONE);
                if (isLoadSucess) {
                    mWebView.setVisibility(View.VISIBLE);
                    webReload.setVisibility(View.GONE);
                } else {
                    webReload.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                    isLoadSucess = true;
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // At 100 nothing is done here; onPageFinished hides the bar.
                if (i < 100) {
                    //loading
                    if (mProgressBar.getVisibility() == View.GONE)
                        mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(i);
                }

            }
            @Override
            public boolean onJsPrompt(WebView webView, String pageUrl, String message, String defaultValue, JsPromptResult jsResult) {
                // The bridge answers only pages of the url extra's origin; every prompt gets an answer.
                if(isNeedLogin && url != null && isSameOrigin(pageUrl, url)){
                    jsResult.confirm(FXJSBridge.callJava(webView, message));
                } else {
                    jsResult.confirm(null);
                }
                // Returning true marks the prompt handled, so no dialog appears.
                return true;
            }
        });

        url = intent.getStringExtra("url");
    }

    private static boolean isSameOrigin(String pageUrl, String ownUrl) {
        Uri page = Uri.parse(pageUrl);
        Uri own = Uri.parse(ownUrl);
        return own.getHost() != null && own.getHost().equalsIgnoreCase(page.getHost())
                && own.getScheme().equalsIgnoreCase(page.getScheme()) && own.getPort() == page.getPort();
    }

    @Override
    protected void onInitView() {
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);
        webReload = (RelativeLayout) findViewById(R.id.web_reload);
    }

    public void setNeedLogin(Boolean needLogin){
        isNeedLogin = needLogin;
    }

    public void setWebSetting(WebSettings setting) {
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        //判断网络状态，无网络时切换缓存模式
        if (!com.quarinor.library.util.NetworkUtils.getInstance(this).isNetworkAvailable()) {
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setSupportZoom(false);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setAllowFileAccess(true);

        // Appends a fixed marker directly to the default user agent, with no separator.
        setting.setUserAgentString(setting.getUserAgentString() + "phicommmyd");
        // Scripts must run for prompt-based bridge calls to reach onJsPrompt.
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }
}
