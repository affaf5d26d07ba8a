/*
 * Shows the shop in the shared web view screen, loading the address passed as the url intent extra
 * under a back icon and the shop title.
 */
package com.quarinor.babylamp.model.mine;

import android.content.Intent;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.common.webview.WebViewActivity;

/**
 * 商城页面
 */

public class MarketActivity extends WebViewActivity {
    @Override
    protected void onInitData(Intent intent) {
        super.onInitData(intent);
        mWebView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        mTitleBar.setLeftImageResource(R.mipmap.title_back);
        mTitleBar.setLeftTextColor(getResources().getColor(R.color.titlebar_text_color));
        mTitleBar.setTitle(R.string.personal_center_shop);
    }
}
