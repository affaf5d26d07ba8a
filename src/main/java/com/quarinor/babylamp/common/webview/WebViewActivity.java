package com.quarinor.babylamp.common.webview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.tencent.smtt.export.external.interfaces.h;
import com.tencent.smtt.export.external.interfaces.j;
import com.tencent.smtt.export.external.interfaces.k;
import com.tencent.smtt.export.external.interfaces.l;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.o;

public class WebViewActivity extends BaseActivity {

    public WebView mWebView;
    private ProgressBar mProgressBar;
    private RelativeLayout webReload;
    private boolean isLoadSucess = true;
    private boolean isNeedLogin = true;
    private String url;

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_market;
    }

    @Override
    protected void onTitleBack() {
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
        mWebView.setWebViewClient(new o() {
            @Override
            public void a(WebView webView, int i, String s, String s1) {
                super.a(webView, i, s, s1);
                isLoadSucess = false;
            }

            @Override
            public void a(WebView webView, k sslErrorHandler, j sslError) {
                super.a(webView, sslErrorHandler, sslError);
            }

            @Override
            public void a(WebView webView, l webResourceRequest, o.a_2 webResourceError) {
                super.a(webView, webResourceRequest, webResourceError);
                if (webResourceRequest.b() == true) {
                    isLoadSucess = false;
                }
            }

            @Override
            public boolean a(WebView webView, String s) {
                return false;
            }

            @Override
            public void b(WebView webView, String s) {
                super.b(webView, s);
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
        mWebView.setWebChromeClient(new com.tencent.smtt.sdk.l() {
            @Override
            public void a(WebView webView, int i) {
                if (i < 100) {
                    //loading
                    if (mProgressBar.getVisibility() == View.GONE)
                        mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(i);
                }

            }
            @Override
            public boolean a(WebView webView1, String str, String str1, String str2, h jsResult) {
                // The bridge answers only pages of the url extra's origin; every prompt gets an answer.
                if(isNeedLogin && url != null && isSameOrigin(str, url)){
                    jsResult.a(FXJSBridge.callJava(webView1, str1));
                } else {
                    jsResult.a(null);
                }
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
        setting.a(-1);
        //判断网络状态，无网络时切换缓存模式
        if (!com.quarinor.library.util.NetworkUtils.getInstance(this).isNetworkAvailable()) {
            setting.a(1);
        }
        setting.f(true);
        setting.c(false);
        setting.e(true);
        setting.d(true);
        setting.g(true);

        setting.a(setting.a() + "phicommmyd");
        setting.a(true);
        setting.b(true);
        setting.a(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }
}
