package com.quarinor.update.models;

/**
 * Envelope of the upgrade server's answers: success, an error code when it failed, and the data.
 */
public class CommonResponse<T> {
    private boolean success;
    private String error;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }
}
