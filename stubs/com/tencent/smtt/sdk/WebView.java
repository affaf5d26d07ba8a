// Stand-in for the X5 engine's WebView (names as in com.tencent.tbs:tbssdk, whose web view reports to Tencent's servers by itself): a FrameLayout holding an android.webkit.WebView, to which it hands on loads and from which it hands back the page callbacks.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    private final android.webkit.WebView mWebView;
    private final WebSettings mSettings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new android.webkit.WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSettings = new WebSettings(mWebView.getSettings());
    }

    public WebSettings getSettings() {
        return mSettings;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void setWebViewClient(final WebViewClient client) {
        mWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                    String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, final WebResourceRequest request,
                    WebResourceError error) {
                // The request handed on answers only isForMainFrame, and the error carries
                // nothing, whereas X5's give the URL, error code and description.
                client.onReceivedError(WebView.this, new com.tencent.smtt.export.external.interfaces.WebResourceRequest() {
                    @Override
                    public boolean isForMainFrame() {
                        return request.isForMainFrame();
                    }
                }, new com.tencent.smtt.export.external.interfaces.WebResourceError() {
                });
                // android.webkit's own: a main-frame error also reaches the four-argument callback above.
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
                // The handler and error given to the client are empty, so it cannot call proceed
                // or cancel as it can with the X5 SDK, and the load is cancelled whatever it does.
                client.onReceivedSslError(WebView.this, new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
                }, new com.tencent.smtt.export.external.interfaces.SslError() {
                });
                // android.webkit's own: cancel the load.
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        mWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                    final JsPromptResult result) {
                return client.onJsPrompt(WebView.this, url, message, defaultValue,
                        new com.tencent.smtt.export.external.interfaces.JsPromptResult() {
                    @Override
                    public void confirm(String value) {
                        result.confirm(value);
                    }
                });
            }
        });
    }
}
