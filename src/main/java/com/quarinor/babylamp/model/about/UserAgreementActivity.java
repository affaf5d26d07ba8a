/*
 * Shows the user agreement in the shared web view screen: it turns off the login requirement,
 * loads a fixed agreement page and restyles the title bar with its own title, back icon and text
 * color.
 */
package com.quarinor.babylamp.model.about;

import android.content.Intent;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.common.webview.WebViewActivity;

public class UserAgreementActivity extends WebViewActivity{

    @Override
    protected void onInitData(Intent intent) {
        super.onInitData(intent);
        setNeedLogin(false);
        mWebView.loadUrl("https://app.example/light/user-agreement.html");
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        mTitleBar.setTitle(R.string.useragreement);
        mTitleBar.setLeftImageResource(R.mipmap.quarinor_account_title_back);
        mTitleBar.setLeftTextColor(getResources().getColor(R.color.quarinor_account_button_color_normal));
    }

}
