/*
 * Request and response bodies for a registration call: Request packs an authorization code, phone
 * number, password, verification code and nickname, and Response carries back only an error
 * string.
 */
package com.quarinor.account.mode;

import com.quarinor.library.util.JsonUtils;

public class CloudV1Register {
    public static class Request {
        /**
         * The request fields have no getters, so only reflection-based serialization reads them.
         */
        private String authorizationcode;
        private String data;
        private String password;
        private String phonenumber;
        private String registersource;
        private String verificationcode;

        public Request(String code, String phoneNumber, String pwd, String verCode, String nickname) {
            this.authorizationcode = code;
            CloudV1UserInfo userInfo = new CloudV1UserInfo(nickname);
            // The nickname is wrapped in CloudV1UserInfo and stored as JSON text, so the request
            // body nests that JSON as a string value.
            data = JsonUtils.toJson(userInfo, null);
            password = pwd;
            this.phonenumber = phoneNumber;
            registersource = "7";
            this.verificationcode = verCode;
        }
    }

    public static class Response {
        /**
         * Nothing in this class writes error; only deserialization fills it.
         */
        private String error;

        public String getError() {
            return error;
        }

        @Override
        public String toString() {
            return "Response{" + "error='" + error + '\'' + '}';
        }
    }
}
