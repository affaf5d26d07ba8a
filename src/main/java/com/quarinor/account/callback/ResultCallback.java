package com.quarinor.account.callback;

import org.json.JSONObject;

/**
 * Answer channel of an outside caller (a web page) waiting for the login result.
 */
public interface ResultCallback {
    /**
     * The caller's port, echoed in the answer so it can match the reply.
     */
    int getPort();

    void onResult(JSONObject result);
}
