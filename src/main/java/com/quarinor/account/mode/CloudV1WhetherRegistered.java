package com.quarinor.account.mode;

/**
 * Whether a mobile number has an account: error "0" no, "14" yes.
 */
public class CloudV1WhetherRegistered {
    public static class Request {
        private String phonenumber;

        public Request(String phoneNumber) {
            this.phonenumber = phoneNumber;
        }
    }

    public static class Response {
        private String error;

        public String getError() {
            return error;
        }
    }
}
