/*
 * Base for the account screens: each instance registers itself with ActivityStack in onCreate,
 * drops out in onDestroy, gets its status bar tinted with the title background colour and hides
 * the soft keyboard whenever it pauses. Subclasses override initViews and initData and call
 * initContent, which runs them in that order.
 */
package com.quarinor.account.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.quarinor.account.R;
import com.quarinor.account.store.ActivityStack;
import com.quarinor.library.util.ImmersiveHelper;

/**
 * 所有Activity的基类
 */

public class BaseActivity extends FragmentActivity {
    /**
     * 初始化内容视图及其视图对象的响应方法.
     **/
    protected void initContent() {
        initViews();
        initData();
    }

    protected void initViews() {
    }

    /**
     * 设置数据
     */
    protected void initData() {

    }

    /**
     * Hides the keyboard only when the input method is active and a focused view still has a
     * window token; otherwise it does nothing.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        ImmersiveHelper.setStatusBarColor(this, getResources().getColor(R.color.title_bg));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the addActivity call made in onCreate.
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput();
    }


}
