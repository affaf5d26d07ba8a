// Stand-in for Alibaba's FeedbackAPI: the feedback service can't be reached here, so opening it always ends in the caller's failure Callable.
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
     * No feedback page can be opened without the service, so onFail is called (never onSuccess).
     */
    public static void openFeedbackActivity(Callable onSuccess, Callable onFail) {
        if (onFail == null) {
            return;
        }
        try {
            onFail.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
