package com.quarinor.account.view;

/**
 * Results of the number check, the verify code request and the password reset.
 */
public interface ResetPasswordView {
    void onAccountChecked(boolean isRegistered, boolean isRegister);

    void onResetAccountChecked(boolean isRegistered);

    void onAuthorizedCodeSent();

    void onCodeSent();

    void onCodeFailed();

    /**
     * May be called from a network thread.
     */
    void showCodeError(int message);

    void onResetSuccess();

    void showError(int message);
}
