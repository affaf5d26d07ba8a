/*
 * Runs sign-up by phone number. The user enters a mobile number, requests a verification code,
 * then submits the code, the password twice and a nickname. One TextWatcher, shared by four
 * fields, keeps the code controls and the submit button enabled only while the number is valid and
 * the required fields are filled. Results arrive through the RegisterView methods: onMobileChecked
 * leads to sending the code, onMsgCodeSent starts the code field's countdown, and onCodeRequested
 * hides the voice option until a 60-second timer shows it again. Successful registration returns
 * to the previous screen.
 */
package com.quarinor.account.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.account.R;
import com.quarinor.account.view.BaseView;
import com.quarinor.account.view.RegisterView;
import com.quarinor.account.base.BaseFragment;
import com.quarinor.account.presenter.AccountRegisterPresenter;
import com.quarinor.account.widget.TextField;
import com.quarinor.library.util.ScreenUtils;
import com.quarinor.library.util.FragmentHelper;
import com.quarinor.library.util.NetworkUtils;
import com.quarinor.library.util.ResourceUtils;
import com.quarinor.library.util.TextValidator;

import java.util.Timer;
import java.util.TimerTask;

public class AccountRegisterFragment extends BaseFragment implements TextWatcher, RegisterView, BaseView, TextField.ExtraButtonListener {
    private TextField mobileField;
    private TextField msgCodeField;
    private TextField passwordField;
    private TextField passwordAgainField;
    private TextField nicknameField;
    private TextView voiceCodeTip;
    private TextView getVoiceCodeText;
    private Button commitButton;

    private TextView agreementText;
    private TextView aboutUsernameInfoText;

    private Timer timer;
    private AccountRegisterPresenter presenter;

    /**
     * While true, the text watcher may enable the voice-code link and the submit button;
     * startCodeCountdown sets it to true again.
     */
    boolean canRequestCode = true;

    private boolean fromCommunity = false;
    /**
     * Records whether the last code request was by text message (true) or by voice (false), as
     * passed to onMobileChecked.
     */
    private boolean smsRequested = false;
    /**
     * Makes the too-long-number toast appear at most once per fragment instance.
     */
    private boolean lengthWarningShown = false;

    @Override
    protected void initData() {
        super.initData();
        presenter = new AccountRegisterPresenter(this, this);
        commitButton.setOnClickListener(this);
        mobileField.addTextWatcher(this);
        msgCodeField.addTextWatcher(this);
        passwordField.addTextWatcher(this);
        passwordAgainField.addTextWatcher(this);
        msgCodeField.setOnExtraButtonClickListener(this);
        // Underlines the voice-code link, which stays disabled until the text watcher sees a valid
        // number.
        getVoiceCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        getVoiceCodeText.setOnClickListener(this);
        getVoiceCodeText.setEnabled(false);

        agreementText.setText(Html.fromHtml(getString(R.string.register_user_agreement)));
        aboutUsernameInfoText.setText(Html.fromHtml(getString(R.string.about_user_info5)));
    }

    @Override
    public void onMobileChecked(boolean isRegistered, boolean sms) {
        if (isRegistered) {
            hideLoading();
            ScreenUtils.showToast(getActivity(), R.string.mobile_number_is_registered);
        } else {
            presenter.sendVerifyCode(mobileField.getContent(), sms);
            this.smsRequested = sms;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the mobile field on every change, whichever of the four watched fields fired.
        String text = mobileField.getContent();
        // A character typed at index 11 that brings the length to 12 makes the number one
        // character longer than eleven. For example, typing after an 11-character number gives
        // start 11 and length 12.
        if (start == 11 && text.length() == 12) {
            if(!lengthWarningShown) {
                ScreenUtils.showToast(getActivity(), R.string.mobile_number_is_illegal);
                lengthWarningShown = true;
            }
        }
        boolean isLengthValid = presenter.isMobileValid(text);
        // The code field's extra button is allowed only while the presenter reports the number as
        // valid.
        msgCodeField.setExtraButtonDependenceAllowed(isLengthValid);

        if (canRequestCode && isLengthValid) {
            getVoiceCodeText.setEnabled(true);
            // Submit needs the code and both passwords; the nickname is left to checkRegisterInput
            // when the button is clicked.
            if (TextUtils.isEmpty(msgCodeField.getContent()) ||
                    TextUtils.isEmpty(passwordField.getContent()) ||
                    TextUtils.isEmpty(passwordAgainField.getContent())) {
                commitButton.setEnabled(false);
            } else {
                commitButton.setEnabled(true);
            }
        } else {
            getVoiceCodeText.setEnabled(false);
            commitButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void showError(int message) {
        ScreenUtils.showToast(getActivity(), message);
    }

    @Override
    protected void initTitleBar(View fragmentView) {
        if (getArguments() != null) {
            fromCommunity = getArguments().getBoolean("byCommunity", false);
        }
        super.initTitleBar(fragmentView);
        titleBar.setTitle(R.string.register);
        mobileField = (TextField) fragmentView.findViewById(R.id.tf_mobile);
        msgCodeField = (TextField) fragmentView.findViewById(R.id.tf_msg_code);
        passwordField = (TextField) fragmentView.findViewById(R.id.tf_password);
        passwordAgainField = (TextField) fragmentView.findViewById(R.id.tf_password_again);
        nicknameField = (TextField) fragmentView.findViewById(R.id.tf_nickname);

        commitButton = (Button) fragmentView.findViewById(R.id.bt_commit);
        voiceCodeTip = (TextView) fragmentView.findViewById(R.id.tv_voice_code_tip);
        getVoiceCodeText = (TextView) fragmentView.findViewById(R.id.tv_get_voice_code);

        agreementText = (TextView) fragmentView.findViewById(R.id.tv_agreement);
        aboutUsernameInfoText = (TextView) fragmentView.findViewById(R.id.tv_about_username_info);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void showProgress(int message) {
        showLoading(message);
    }

    @Override
    public void onRegisterSuccess() {
        ScreenUtils.showToast(getActivity(), R.string.register_success);
        FragmentHelper.goBack(getActivity());
    }

    @Override
    public void onRequestEnd() {
        hideLoading();
    }

    @Override
    public void onMsgCodeSent() {
        ScreenUtils.showToast(getActivity(), R.string.msg_code_already_send);
        msgCodeField.startCountDown();
    }

    @Override
    public void onVoiceCodeRequested() {

    }

    @Override
    public void onCodeRequested() {
        // Replaces the voice link with a wait notice and starts the timer that restores it.
        voiceCodeTip.setText(R.string.wait_60_seconds);
        getVoiceCodeText.setVisibility(View.GONE);
        startCodeCountdown();
    }

    @Override
    public void onVoiceCodeFailed() {

    }

    /**
     * A cancelled earlier timer never fires, so only the latest request decides when the link
     * comes back.
     */
    void startCodeCountdown() {
        canRequestCode = true;
        // A new Timer is made on every request; the one before it is cancelled here, and the last
        // one in onDestroy.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The task fires once, after 60 * 1000 = 60 000 ms, which is one minute.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's own thread, so the view changes are posted to the
                // UI thread. They are skipped when the fragment has been detached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voiceCodeTip.setText(R.string.can_not_get_msg_code_click);
                            getVoiceCodeText.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 60 * 1000);
    }

    @Override
    public void onExtraButtonClick() {
        // This text-message path checks the network before the number, while the voice path in
        // onClick checks in the reverse order. So an invalid number entered while offline gets a
        // different message on each path.
        if (!NetworkUtils.getInstance(getActivity()).isConnected()) {
            ScreenUtils.showToast(getActivity(), R.string.account_disconnected_please_check);
            return;
        }
        if (!TextValidator.isMobileNumber(mobileField.getContent())) {
            ScreenUtils.showToast(getActivity(), R.string.mobile_number_is_illegal);
            return;
        }
        // true asks for a text message; the voice link passes false.
        presenter.requestMsgCode(mobileField.getContent(), true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getId(getActivity(), "bt_commit")) {
            String mobile = mobileField.getContent();
            String msgCode = msgCodeField.getContent();
            String password = passwordField.getContent();
            String passwordAgain = passwordAgainField.getContent();
            String nickname = nicknameField.getContent();

            // As on the password screen, -1 means every field passed, and any other value is the
            // message resource to show.
            int res = presenter.checkRegisterInput(mobile, msgCode, password, passwordAgain, nickname);
            if (res != -1) {
                ScreenUtils.showToast(getActivity(), res);
                return;
            }
            if (!NetworkUtils.getInstance(getActivity()).isConnected()) {
                ScreenUtils.showToast(getActivity(), R.string.account_disconnected_please_check);
                return;
            }
            // The fields are read again here instead of using the locals; the repeated password is
            // checked above but not sent.
            presenter.register(mobileField.getContent(), msgCodeField.getContent(), passwordField.getContent(), nicknameField.getContent());
        } else if (view.getId() == ResourceUtils.getId(getActivity(), "tv_get_voice_code")) {
            if (!TextValidator.isMobileNumber(mobileField.getContent())) {
                ScreenUtils.showToast(getActivity(), R.string.mobile_number_is_illegal);
                return;
            }
            if (!NetworkUtils.getInstance(getActivity()).isConnected()) {
                ScreenUtils.showToast(getActivity(), R.string.account_disconnected_please_check);
                return;
            }
            presenter.requestMsgCode(mobileField.getContent(), false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quarinor_account_fragment_account_register, container, false);
        return initFragmentView(view);
    }

    /**
     * Cancelling the timer keeps its task from firing after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
