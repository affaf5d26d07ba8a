package com.quarinor.account.mode;

/**
 * Request and response bodies for logging in and for refreshing the tokens; field names are the
 * wire keys.
 */
public class CloudV1Login {
    public static class Request {
        private String phonenumber;
        private String password;

        public Request(String phoneNumber, String pwd) {
            this.phonenumber = phoneNumber;
            this.password = pwd;
        }
    }

    public static class Response {
        private String error;
        private String access_token;
        private String refresh_token;
        private String access_token_expire;
        private String refresh_token_expire;

        public String getError() {
            return error;
        }

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        /**
         * Seconds the access token stays valid from now.
         */
        public String getAccess_token_expire() {
            return access_token_expire;
        }

        public String getRefresh_token_expire() {
            return refresh_token_expire;
        }
    }
}
