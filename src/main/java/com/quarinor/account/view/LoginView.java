/*
 * Two callbacks a login screen gets: success, or an int error.
 */
package com.quarinor.account.view;

/**
 * Login results.
 */
public interface LoginView {
    void onLoginSuccess();

    void showError(int message);
}
