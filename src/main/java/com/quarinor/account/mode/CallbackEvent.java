package com.quarinor.account.mode;

import com.quarinor.account.callback.ResultCallback;

/**
 * Posted on the event bus by an outside caller that waits for the login result.
 */
public class CallbackEvent {
    private ResultCallback mCallback;

    public CallbackEvent(ResultCallback callback) {
        this.mCallback = callback;
    }

    public ResultCallback getmCallback() {
        return mCallback;
    }
}
