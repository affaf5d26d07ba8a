package com.quarinor.account.mode;

/**
 * The user's profile as sent inside the "data" field.
 */
public class CloudV1UserInfo {
    private String nickname;

    public CloudV1UserInfo(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * The stored profile; data holds a CloudV1UserInfo as JSON text.
     */
    public static class Response {
        private String error;
        private String data;

        public String getError() {
            return error;
        }

        public String getData() {
            return data;
        }
    }
}
