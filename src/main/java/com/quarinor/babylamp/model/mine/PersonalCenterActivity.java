/*
 * Personal center menu screen: each public to* method takes the clicked View and opens another
 * screen or action. onInitView looks up the username view and onInitData fills it from
 * AccountPreferences. toCheckUpdate passes MyUpdateActivity the extras it reads in its own
 * onInitData. toFeedBack shows a loading dialog that its success callback, failure callback or
 * exception handler each hide.
 */
package com.quarinor.babylamp.model.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.quarinor.account.AccountSdk;
import com.quarinor.account.activities.PasswordResetActivity;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.model.about.AboutUsActivity;
import com.quarinor.babylamp.model.device.devicemanager.DeviceManageActivity;
import com.quarinor.library.util.ApiUrls;
import com.quarinor.library.util.ScreenUtils;

import java.util.concurrent.Callable;

/**
 * 个人中心首页
 *
 */
public class PersonalCenterActivity extends BaseActivity {

    private TextView usernameText;

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_personal_center;
    }

    @Override
    protected void onInitData(Intent intent) {
        super.onInitData(intent);
        // Writes into usernameText, which onInitView assigns, so it relies on onInitView having
        // run first.
        usernameText.setText(AccountPreferences.getInstance().getUsername());
    }

    @Override
    protected void onInitView() {
        mTitleBar.setTitle(getResources().getString(R.string.personal_center));
        mTitleBar.setLeftTextColor(getResources().getColor(R.color.titlebar_text_color));
        mTitleBar.setLeftImageResource(R.mipmap.title_back);
        usernameText = (TextView) findViewById(R.id.text_username);
    }

    public void toAboutUs(View view) {
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    public void toCallPhone(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the service number filled in; it does not place the
        // call.
        Uri data = Uri.parse("tel:" + getString(R.string.about_service_num));
        intent.setData(data);
        startActivity(intent);
    }

    public void toCheckUpdate(View view) {
        Intent intent = new Intent(this, MyUpdateActivity.class);
        // These keys must match the ones MyUpdateActivity.onInitData reads; the version code is
        // sent as a fixed 3.
        intent.putExtra("APP_ID", "YOUR_APP_ID");
        intent.putExtra("APP_CHANNEL", ApiUrls.getChannel(this));
        intent.putExtra("APP_VERSION_CODE", 3);
        intent.putExtra("TOKEN", AccountSdk.getToken());
        startActivity(intent);
    }

    public void toDeviceManage(View view) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, DeviceManageActivity.class);
        // DeviceManageActivity receives the "show_device" action through the bundle.
        bundle.putString("action", "show_device");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void toFeedBack(View view) {
        String username = AccountPreferences.getInstance().getUsername();

        // Shown before the feedback page opens; the success callback, the failure callback and the
        // catch block each hide it again.
        showLoadingDialog(R.string.text_loading);
        Callable openSuccess = new Callable() {
            @Override
            public Object call() throws Exception {
                // 打开反馈成功时调用
                hideLoadingDialog();
                return null;
            }
        };
        Callable openFail = new Callable() {
            @Override
            public Object call() throws Exception {
                // 打开反馈失败时调用
                hideLoadingDialog();
                ScreenUtils.showToast(PersonalCenterActivity.this, R.string.network_anomaly);
                return null;
            }
        };
        try {
            FeedbackAPI.setTranslucent(true);
            FeedbackAPI.setBackIcon(R.mipmap.icon_back_feedback);
            FeedbackAPI.openFeedbackActivity(openSuccess, openFail);
            // 设置当前用户联系信息
            FeedbackAPI.setDefaultUserContactInfo(username);
        } catch (Exception e) {
            hideLoadingDialog();
            ScreenUtils.showToast(this, R.string.network_anomaly);
        }
    }

    public void toHelpCenter(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    public void toLogOut(View view) {
        // Ends the session, closes every tracked activity and opens the login screen.
        AccountSdk.logout(this);
    }

    public void toRestPwd(View view) {
        Intent intent = new Intent(this, PasswordResetActivity.class);
        startActivity(intent);
    }

    public void toShopMail(View view) {
        Intent intent = new Intent(this, MarketActivity.class);
        // MarketActivity receives the shop page address through the "url" extra.
        intent.putExtra("url","https://shop.vendor.example/index.php?channel_type=myd");
        startActivity(intent);
    }
}
