/*
 * Runs the forgotten-password screen through AccountResetPresenter. The code button checks the
 * number and the network, then asks the presenter whether the number has an account, and a verify
 * code is requested only for a registered number. The commit button has the presenter validate all
 * four fields before the reset is sent. The presenter answers through the ResetPasswordView and
 * BaseView callbacks below, and the code callbacks move onto the UI thread through the activity
 * before they touch any view.
 */
package com.quarinor.account.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarinor.account.R;
import com.quarinor.account.base.BaseFragment;
import com.quarinor.account.presenter.AccountResetPresenter;
import com.quarinor.account.view.BaseView;
import com.quarinor.account.view.ResetPasswordView;
import com.quarinor.account.widget.TextField;
import com.quarinor.library.util.FragmentHelper;
import com.quarinor.library.util.NetworkUtils;
import com.quarinor.library.util.ScreenUtils;
import com.quarinor.library.util.TextValidator;

/**
 * Forgotten password: checks that the number has an account, sends it a verify code and sets the
 * new password.
 */
public class AccountResetByPhoneFragment extends BaseFragment implements BaseView, ResetPasswordView,
        TextField.ExtraButtonListener {
    /**
     * These are looked up in initTitleBar, and every handler and presenter callback below reads
     * them, so they must be set before any click or answer arrives.
     */
    private TextField mobileField;
    private TextField msgCodeField;
    private TextField passwordField;
    private TextField passwordAgainField;
    private Button commitButton;
    private AccountResetPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quarinor_account_fragment_reset_by_phone, container, false);
        return initFragmentView(view);
    }

    @Override
    protected void initTitleBar(View fragmentView) {
        super.initTitleBar(fragmentView);
        titleBar.setTitle(R.string.reset_password);
        mobileField = (TextField) fragmentView.findViewById(R.id.tf_mobile);
        msgCodeField = (TextField) fragmentView.findViewById(R.id.tf_msg_code);
        passwordField = (TextField) fragmentView.findViewById(R.id.tf_password);
        passwordAgainField = (TextField) fragmentView.findViewById(R.id.tf_password_again);
        commitButton = (Button) fragmentView.findViewById(R.id.bt_commit);
    }

    @Override
    protected void initData() {
        super.initData();
        presenter = new AccountResetPresenter(this, this);
        msgCodeField.setOnExtraButtonClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onExtraButtonClick() {
        // Both checks run before any request: a bad number or no connection only shows a toast,
        // and the registration check runs only when both pass.
        if (!TextValidator.isMobileNumber(mobileField.getContent())) {
            ScreenUtils.showToast(getActivity(), R.string.input_correct_mobile);
        } else if (!NetworkUtils.getInstance(getActivity()).isConnected()) {
            ScreenUtils.showToast(getActivity(), R.string.account_disconnected_please_check);
        } else {
            presenter.checkAccountRegistered(mobileField.getContent());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == commitButton) {
            String password = passwordField.getContent();
            // checkResetInput returns -1 when all four inputs pass; any other value is a string
            // resource that is shown as the toast.
            int res = presenter.checkResetInput(mobileField.getContent(), msgCodeField.getContent(), password,
                    passwordAgainField.getContent());
            if (res != -1) {
                ScreenUtils.showToast(getActivity(), res);
            } else if (!NetworkUtils.getInstance(getActivity()).isConnected()) {
                ScreenUtils.showToast(getActivity(), R.string.account_disconnected_please_check);
            } else {
                // The password read once above is reused, so the value that was checked is the
                // value that is sent.
                presenter.resetPassword(mobileField.getContent(), msgCodeField.getContent(), password);
            }
        }
    }

    @Override
    public void onResetAccountChecked(boolean isRegistered) {
        // Only a registered number leads to a code request; for an unregistered one the flow stops
        // with an error toast.
        if (isRegistered) {
            presenter.requestCodeForAccount(mobileField.getContent());
        } else {
            showError(R.string.reset_fail_account_not_exist);
        }
    }

    @Override
    public void onAccountChecked(boolean isRegistered, boolean isRegister) {
        // The second flag is not read here; this shared check callback is routed into the reset
        // handling.
        onResetAccountChecked(isRegistered);
    }

    @Override
    public void onAuthorizedCodeSent() {
        // The toast and the countdown are posted to the activity's UI thread, whatever thread the
        // presenter answers on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.showToast(getActivity(), R.string.msg_code_already_send);
                msgCodeField.startCountDown();
            }
        });
    }

    @Override
    public void onCodeSent() {
        // Both code-sent callbacks end the same way.
        onAuthorizedCodeSent();
    }

    @Override
    public void onCodeFailed() {
        showCodeError(R.string.msg_code_failed);
    }

    @Override
    public void showCodeError(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError(message);
            }
        });
    }

    /**
     * When the fragment is detached, getActivity() returns null and the action is dropped, so a
     * late presenter answer does nothing.
     */
    private void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    @Override
    public void onResetSuccess() {
        ScreenUtils.showToast(getActivity(), R.string.reset_success);
        // Leaves the screen after the success toast.
        FragmentHelper.goBack(getActivity());
    }

    @Override
    public void showError(int message) {
        ScreenUtils.showToast(getActivity(), message);
    }

    @Override
    public void showProgress(int message) {
        // BaseView's loading hooks map straight onto the base fragment's showLoading and
        // hideLoading.
        showLoading(message);
    }

    @Override
    public void onRequestEnd() {
        hideLoading();
    }
}
