/*
 * Lets a signed-in user change the password. Three fields (current, new, confirm) feed a watcher
 * that enables the reset button only when none of them is empty. The click handler validates the
 * input through the presenter, checks the network, and then asks the presenter to update. Results
 * come back through showProgress, showError, onUpdateSuccess and onRequestEnd, and a successful
 * change logs the user out so they must sign in again.
 */
package com.quarinor.account.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarinor.account.R;
import com.quarinor.account.view.BaseView;
import com.quarinor.account.view.UpdatePasswordView;
import com.quarinor.account.base.BaseFragment;
import com.quarinor.account.presenter.AccountUpdatePasswordPresenter;
import com.quarinor.account.manager.CloudRequestManager;
import com.quarinor.account.widget.TextField;
import com.quarinor.library.util.ScreenUtils;
import com.quarinor.library.util.NetworkUtils;
import com.quarinor.library.util.ResourceUtils;

public class AccountPasswordResetFragment extends BaseFragment implements BaseView, UpdatePasswordView {
    /**
     * Kept so that bindViews, called from initData, can find the child views after onCreateView
     * inflates the layout.
     */
    private View rootView;
    private TextField originPwdField;
    private TextField newPwdField;
    private TextField confirmPwdField;
    private Button resetButton;
    private AccountUpdatePasswordPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quarinor_account_fragment_password_reset, null, false);
        return initFragmentView(rootView);
    }

    private void bindViews() {
        originPwdField = (TextField) rootView.findViewById(R.id.tf_origin_pwd);
        newPwdField = (TextField) rootView.findViewById(R.id.tf_new_pwd);
        confirmPwdField = (TextField) rootView.findViewById(R.id.tf_confirm_pwd);
        resetButton = (Button) rootView.findViewById(R.id.bt_reset_pwd);
        // Starts disabled; the watcher enables it once all three fields have content.
        resetButton.setEnabled(false);
        resetButton.setOnClickListener(this);
        ResetPasswordWatcher watcher = new ResetPasswordWatcher();
        originPwdField.addTextWatcher(watcher);
        newPwdField.addTextWatcher(watcher);
        confirmPwdField.addTextWatcher(watcher);
    }

    @Override
    protected void initData() {
        super.initData();
        titleBar.setTitle(R.string.reset_password);
        titleBar.setTitleColor(getResources().getColor(R.color.quarinor_account_title_text));
        bindViews();
        presenter = new AccountUpdatePasswordPresenter(this, this);
    }

    @Override
    public void showError(int message) {
        ScreenUtils.showToast(getActivity(), message);
    }

    @Override
    public void showProgress(int message) {
        showLoading(message);
    }

    /**
     * resId is ignored and a fixed message asks the user to sign in again. The session is then
     * ended through the request manager with the application context, which outlives this
     * fragment.
     */
    @Override
    public void onUpdateSuccess(int resId) {
        ScreenUtils.showToast(getActivity(), R.string.reset_success_pls_relogin);
        CloudRequestManager.getInstance().logout(getActivity().getApplicationContext());
    }

    @Override
    public void onRequestEnd() {
        hideLoading();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getId(getActivity(), "bt_reset_pwd")) {
            String originPwd = originPwdField.getContent();
            String newPwd = newPwdField.getContent();
            String confirmPwd = confirmPwdField.getContent();

            // checkPasswordInput returns -1 when the input passes; otherwise it returns the string
            // resource of the message to show.
            int res = presenter.checkPasswordInput(originPwd, newPwd, confirmPwd);
            // On a mismatch the cursor is placed at the end of the new password before the toast,
            // so the user can correct it directly.
            if (res == R.string.twice_pwd_not_same) {
                //两次输入的密码不一致，焦点移回新密码输入框
                newPwdField.requestEditFocus();
                newPwdField.setSelection(newPwd.length());
            }
            if (res != -1) {
                ScreenUtils.showToast(getActivity(), res);
                return;
            }
            if (!NetworkUtils.getInstance(getActivity()).isConnected()) {
                ScreenUtils.showToast(getActivity(), R.string.account_disconnected_please_check);
                return;
            }

            presenter.updatePassword(originPwd, newPwd);
        }
    }

    /**
     * One instance is shared by all three fields and rereads every field on each change, so it
     * makes no difference which field fired.
     */
    class ResetPasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(originPwdField.getContent()) ||
                    TextUtils.isEmpty(newPwdField.getContent()) ||
                    TextUtils.isEmpty(confirmPwdField.getContent())) {
                resetButton.setEnabled(false);
            } else {
                resetButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
