package com.quarinor.account.mode;

/**
 * Request and response bodies for changing the password of the logged-in user.
 */
public class CloudV1UpdatePassword {
    public static class Request {
        private String token;
        private String oldpassword;
        private String newpassword;

        public Request(String token, String oldPwd, String newPwd) {
            this.token = token;
            this.oldpassword = oldPwd;
            this.newpassword = newPwd;
        }
    }

    public static class Response {
        private String error;

        public String getError() {
            return error;
        }
    }
}
