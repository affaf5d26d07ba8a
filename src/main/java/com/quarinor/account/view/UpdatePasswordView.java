package com.quarinor.account.view;

/**
 * Results of a password change.
 */
public interface UpdatePasswordView {
    void onUpdateSuccess(int resId);

    void showError(int message);
}
