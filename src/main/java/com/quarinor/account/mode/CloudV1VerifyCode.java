package com.quarinor.account.mode;

/**
 * Answer to a verify code request.
 */
public class CloudV1VerifyCode {
    public static class Response {
        private String error;

        public String getError() {
            return error;
        }
    }
}
