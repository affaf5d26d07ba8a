// Stand-in for Alibaba's FeedbackAPI (an outside feedback service): opening the feedback behaves as when the service is reached and calls the caller's success Callable; the service's own screen is not written.
package com.alibaba.sdk.android.feedback.impl;

import java.util.concurrent.Callable;

public class FeedbackAPI {

    public static void setTranslucent(boolean translucent) {
    }

    public static void setBackIcon(int resId) {
    }

    public static void setDefaultUserContactInfo(String contactInfo) {
    }

    /**
     * The service's feedback page counts as opened, so onSuccess is called.
     */
    public static void openFeedbackActivity(Callable onSuccess, Callable onFail) {
        if (onSuccess == null) {
            return;
        }
        try {
            onSuccess.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
