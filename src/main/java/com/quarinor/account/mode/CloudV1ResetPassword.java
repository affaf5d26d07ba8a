package com.quarinor.account.mode;

/**
 * Request and response bodies for setting a new password with a verify code.
 */
public class CloudV1ResetPassword {
    public static class Request {
        private String phonenumber;
        private String verificationcode;
        private String password;

        public Request(String phoneNumber, String verCode, String pwd) {
            this.phonenumber = phoneNumber;
            this.verificationcode = verCode;
            this.password = pwd;
        }
    }

    public static class Response {
        private String error;

        public String getError() {
            return error;
        }
    }
}
