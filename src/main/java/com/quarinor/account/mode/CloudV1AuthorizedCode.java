package com.quarinor.account.mode;

/**
 * The app's authorization code, needed to ask for verify codes and to refresh tokens.
 */
public class CloudV1AuthorizedCode {
    public static class Response {
        private String error;
        private String authorizationcode;

        public String getError() {
            return error;
        }

        public String getAuthorizationcode() {
            return authorizationcode;
        }
    }
}
