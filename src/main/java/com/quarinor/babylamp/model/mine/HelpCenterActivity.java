/*
 * Opens the help center inside the shared web view screen without requiring login, loading a fixed
 * help page address under the help center title.
 */
package com.quarinor.babylamp.model.mine;

import android.content.Intent;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.common.webview.WebViewActivity;

public class HelpCenterActivity extends WebViewActivity {
    @Override
    protected void onInitData(Intent intent) {
        super.onInitData(intent);
        setNeedLogin(false);
        mWebView.loadUrl("https://aircleaner.example/aircleaner/help.html");
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        mTitleBar.setTitle(R.string.personal_center_help_center);
    }
}
