/*
 * Hosts the login screen: onCreate sets the base layout, tints the status bar white, adds an
 * AccountLoginFragment into the rootView container and then runs initContent; back presses go to
 * FragmentHelper instead of the default activity handling.
 */
package com.quarinor.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarinor.account.R;
import com.quarinor.account.base.BaseActivity;
import com.quarinor.account.fragments.AccountLoginFragment;
import com.quarinor.library.util.FragmentHelper;
import com.quarinor.library.util.ImmersiveHelper;

/**
 * account activity hosting the login fragment.
 */
public class AccountActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        // Does not call super, so the fragment helper alone decides what a back press does on this
        // screen.
        FragmentHelper.goBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quarinor_account_activity_base);

        ImmersiveHelper.setStatusBarColor(this,
                getResources().getColor(R.color.quarinor_account_white));
        FragmentHelper.addFragment(this, R.id.rootView, new AccountLoginFragment(),
                null);
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void toAgreeMentActivity(View view) {
        // Starts the agreement screen by its action string only, so whichever activity declares
        // that action handles it.
        Intent intent = new Intent(
                "com.quarinor.babylamp.models.about.UserAgreementActivity");
        startActivity(intent);
    }

}
