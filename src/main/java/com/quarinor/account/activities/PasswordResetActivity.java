/*
 * Hosts the password reset fragment inside the activity_pwd_reset container; back presses run the
 * default handling, hide the soft keyboard and then step back through FragmentHelper.
 */
package com.quarinor.account.activities;

import android.os.Bundle;

import com.quarinor.account.R;
import com.quarinor.account.base.BaseActivity;
import com.quarinor.account.fragments.AccountPasswordResetFragment;
import com.quarinor.library.util.FragmentHelper;

/**
 * reset user's password.
 */
public class PasswordResetActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden before stepping back so it does not stay open over the previous
        // screen.
        hideSoftInput();
        FragmentHelper.goBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quarinor_account_activity_password_reset);

        FragmentHelper.addFragment(this, R.id.activity_pwd_reset,
                new AccountPasswordResetFragment(), null);
    }
}
