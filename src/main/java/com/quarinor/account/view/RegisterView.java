package com.quarinor.account.view;

/**
 * Results of the number check, the verify code requests and the registration.
 */
public interface RegisterView {
    void onMobileChecked(boolean isRegistered, boolean sms);

    void onMsgCodeSent();

    void onCodeRequested();

    void onVoiceCodeRequested();

    void onVoiceCodeFailed();

    void onRegisterSuccess();

    void showError(int message);
}
