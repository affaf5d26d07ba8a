/*
 * Request and reply bodies for changing the user's nickname: the request carries it as JSON text
 * in data, and the reply holds an error and a token status.
 */
package com.quarinor.account.mode;

import com.quarinor.library.util.JsonUtils;

public class CloudV1UpdateUserInfo {
    public static class Response {
        private String error;
        private String token_status;

        public String getError() {
            return error;
        }

        public String getToken_status() {
            return token_status;
        }

        @Override
        public String toString() {
            return "Response{" + "error='" + error + '\'' + ", token_status='" + token_status + '\'' + '}';
        }
    }

    public static class Request {
        private String data;

        public Request(String nickname) {
            CloudV1UserInfo userInfo = new CloudV1UserInfo(nickname);
            // The nickname is encoded the same way as in the registration request.
            data = JsonUtils.toJson(userInfo, null);
        }
    }
}
