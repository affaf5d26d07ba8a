package com.quarinor.account.view;

/**
 * Loading state of a screen that waits for the server.
 */
public interface BaseView {
    void showProgress(int message);

    void onRequestEnd();
}
