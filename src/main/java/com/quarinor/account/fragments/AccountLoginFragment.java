/*
 * Runs the sign-in screen: it collects a phone number and password, checks them locally, and
 * passes the request to a presenter that reports back through the LoginView and BaseView methods
 * (progress, error, success, request end). A result callback may arrive through the event bus; it
 * is used for accounts that checkAccount rejects, and it gets a failure reply if the user backs
 * out. On success the login state is written to the preferences store, the configured main
 * activity is started and the hosting activity is finished.
 */
package com.quarinor.account.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.R;
import com.quarinor.account.view.BaseView;
import com.quarinor.account.view.LoginView;
import com.quarinor.account.callback.ResultCallback;
import com.quarinor.account.base.BaseFragment;
import com.quarinor.account.presenter.AccountLoginPresenter;
import com.quarinor.account.manager.CloudApiManager;
import com.quarinor.account.mode.CallbackEvent;
import com.quarinor.account.net.EventBus;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.account.widget.TextField;
import com.quarinor.library.util.ScreenUtils;
import com.quarinor.library.util.FragmentHelper;
import com.quarinor.library.util.NetworkUtils;
import com.quarinor.library.util.ResourceUtils;
import com.quarinor.library.util.TextValidator;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class AccountLoginFragment extends BaseFragment implements TextView.OnEditorActionListener, LoginView , BaseView {
    private TextField usernameField;
    private TextField passwordField;
    private Button loginButton;
    private Button registerButton;
    private TextView forgetPasswordText;
    private TextView registerUserText;
    private TextView aboutUsernameText;
    private RelativeLayout loginBackground;
    private AccountLoginPresenter presenter;
    private Disposable subscription;
    private ResultCallback callback;
    /**
     * Relies on initTitleBar having already run, because it attaches listeners to the views found
     * there. The last saved user name is filled in, so a returning user only types the password.
     * The bus subscription keeps the latest callback object and is disposed in onDestroy.
     */
    @Override
    protected void initData() {
        super.initData();
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        registerUserText.setOnClickListener(this);
        aboutUsernameText.setOnClickListener(this);
        presenter = new AccountLoginPresenter(this, this);
        if (!TextUtils.isEmpty(AccountPreferences.getInstance().getUsername())) {
            usernameField.setContent(AccountPreferences.getInstance().getUsername());
        }
        subscription = EventBus.getInstance().observe(CallbackEvent.class).subscribe(new Consumer<CallbackEvent>() {
            @Override
            public void accept(CallbackEvent event) throws Exception {
                callback = event.getmCallback();
            }
        });

    }

    /**
     * Besides the toast, every error also clears the stored login flag, so a later onLoginSuccess
     * takes its first-time branch.
     */
    @Override
    public void showError(int message) {
        ScreenUtils.showToast(getActivity(), message);
        AccountPreferences.getInstance().setLoginStatus(false);
    }

    @Override
    protected void initTitleBar(View fragmentView) {
        super.initTitleBar(fragmentView);
        usernameField = (TextField) fragmentView.findViewById(R.id.tf_username);
        passwordField = (TextField) fragmentView.findViewById(R.id.tf_password);
        loginButton = (Button) fragmentView.findViewById(R.id.bt_login);
        registerButton = (Button) fragmentView.findViewById(R.id.bt_register);
        forgetPasswordText = (TextView) fragmentView.findViewById(R.id.tv_forget_password);
        registerUserText = (TextView) fragmentView.findViewById(R.id.tv_register_user);
        aboutUsernameText = (TextView) fragmentView.findViewById(R.id.tv_about_username);
        loginBackground = (RelativeLayout) fragmentView.findViewById(R.id.lay_longin_bg);
        // Marking the keyboard action as Done lets onEditorAction start the login straight from
        // the keyboard.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(this);
        loginBackground.setOnClickListener(this);
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles both a hardware Enter key, where an event is present, and the soft keyboard's
        // Done or Go actions, where the event can be null. Returning false leaves the action
        // unconsumed, so the default editor handling still runs.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            attemptLogin();
        }
        return false;
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own toast:
     * empty name, not a mobile number, empty password, then no network. The presenter is called
     * only when all of them pass.
     */
    private void attemptLogin() {
        final String username = usernameField.getContent();
        String password = passwordField.getContent();
        if (TextUtils.isEmpty(username)) {
            ScreenUtils.showToast(getActivity(), R.string.input_your_phone_number);
        } else {
            if ("admin".equals(username)) {
            }
            if (!TextValidator.isMobileNumber(username)) {
                ScreenUtils.showToast(getActivity(), R.string.mobile_number_is_illegal);
            } else if (TextUtils.isEmpty(password)) {
                ScreenUtils.showToast(getActivity(), R.string.please_enter_password);
            } else if (!NetworkUtils.getInstance(getActivity()).isConnected()) {
                ScreenUtils.showToast(getActivity(), R.string.account_disconnected_please_check);
            } else {
                // Accounts accepted by checkAccount use the plain login. Others go through
                // loginWithCallback with the callback taken from the event bus, which stays null
                // if no CallbackEvent has reached the subscriber.
                if(TextValidator.checkAccount(username)){
                    presenter.login(usernameField.getContent(), passwordField.getContent());
                } else {
                    presenter.loginWithCallback(usernameField.getContent(), passwordField.getContent(), callback);
                }
            }
        }
    }

    @Override
    public void showProgress(int message) {
        showLoading(message);
    }

    @Override
    public void onLoginSuccess() {
        // If the flag is already set, only navigation happens. Otherwise the entered user name is
        // saved, the flag is set and an account sync starts before navigating. In both cases the
        // hosting activity is finished afterwards.
        if (AccountPreferences.getInstance().isLoggedIn()) {
            navigateToHome();
            getActivity().finish();
        } else {
            ScreenUtils.showTextToast(getActivity(), "登录成功");
            AccountPreferences.getInstance().setUsername(usernameField.getContent());
            AccountPreferences.getInstance().setLoginStatus(true);
            CloudApiManager.getInstance().syncAccount();
            navigateToHome();
            getActivity().finish();
        }
    }

    @Override
    public void onRequestEnd() {
        hideLoading();
    }

    /**
     * Does nothing when the fragment is detached or no main activity class is configured; the
     * caller still finishes the activity after it returns.
     */
    private void navigateToHome() {
        if (getActivity() != null && AccountConfig.getMainActivityClass() != null) {
            Intent intent = new Intent(getActivity(), AccountConfig.getMainActivityClass());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // IDs are resolved by resource name at runtime and compared with the clicked view's ID;
        // the first branch that matches handles the click.
        int viewId = view.getId();
        if (viewId == ResourceUtils.getId(getActivity(), "iv_back")) {
            // Sends the waiting caller a failure result (code 1, null data) before going back, so
            // the caller still gets an answer.
            if (callback != null) {
                presenter.replyLoginResult(1, "失败", null, callback);
            }
            FragmentHelper.goBack(getActivity());
        } else if (viewId == ResourceUtils.getId(getActivity(), "bt_login")) {
            attemptLogin();
        } else if (viewId == ResourceUtils.getId(getActivity(), "bt_register")) {
            FragmentHelper.switchFragment(getActivity(), R.id.rootView, this, new AccountRegisterFragment(), null);
        } else if (viewId == ResourceUtils.getId(getActivity(), "tv_forget_password")) {
            FragmentHelper.switchFragment(getActivity(), R.id.rootView, this, new AccountResetByPhoneFragment(), null);
        } else if (viewId == ResourceUtils.getId(getActivity(), "tv_register_user")) {
            FragmentHelper.switchFragment(getActivity(), R.id.rootView, this, new AccountRegisterFragment(), null);
        } else if (viewId == ResourceUtils.getId(getActivity(), "tv_about_username")) {
            FragmentHelper.switchFragment(getActivity(), R.id.rootView, this, new AboutUserNameFragment(), null);
        } else if (viewId == ResourceUtils.getId(getActivity(), "lay_longin_bg")) {
            loginBackground.requestFocus();
            hideSoftInput();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quarinor_account_fragment_account_login, container, false);
        return initFragmentView(view);
    }

    /**
     * Disposing stops the bus from delivering events to this destroyed fragment and drops the
     * consumer's reference to it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
