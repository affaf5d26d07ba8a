/*
 * Maps any Throwable from a network call to a ResponeThrowable holding a numeric code and a
 * user-facing message, with the original throwable as its cause. HTTP errors get code 1003 and a
 * message chosen by status. ServerException keeps its own code and message. Parse errors, refused
 * connections, TLS handshake failures and timeouts each get a fixed code. Anything else is read as
 * a "code&text" message.
 */
package com.quarinor.account.net.Exception;

import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class ExceptionHandle {

    public static ResponeThrowable toResponseThrowable(Throwable e) {
        ResponeThrowable responeThrowable;

        if (e instanceof HttpException) {
            HttpException httpException = (HttpException)e;
            // Every HTTP status shares code 1003 and only the message varies: 408 and 504 get the
            // timeout text, 401, 403, 404, 500, 502 and 503 the connection text, and any other
            // status a generic network-error text.
            responeThrowable = new ResponeThrowable(e, 1003);
            int code = httpException.code();
            switch (code) {
                case 401:
                    responeThrowable.message = "无法连接，请检查网络";
                    break;
                case 403:
                    responeThrowable.message = "无法连接，请检查网络";
                    break;
                case 408:
                    responeThrowable.message = "连接超时";
                    break;
                case 404:
                    responeThrowable.message = "无法连接，请检查网络";
                    break;
                case 500:
                    responeThrowable.message = "无法连接，请检查网络";
                    break;
                case 502:
                    responeThrowable.message = "无法连接，请检查网络";
                    break;
                case 503:
                    responeThrowable.message = "无法连接，请检查网络";
                    break;
                case 504:
                    responeThrowable.message = "连接超时";
                    break;
                default:
                    responeThrowable.message = "网络错误";
            }
        } else if (e instanceof ServerException) {
            ServerException serverException = (ServerException)e;
            // Server errors pass their own code and message through unchanged.
            responeThrowable = new ResponeThrowable(serverException, serverException.code);
            responeThrowable.message = serverException.message;
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof
                ParseException) {
            responeThrowable = new ResponeThrowable(e, 1001);
            responeThrowable.message = "无法连接，请检查网络";
        } else if (e instanceof ConnectException) {
            responeThrowable = new ResponeThrowable(e, 1002);
            responeThrowable.message = "无法连接，请检查网络";
        } else if (e instanceof javax.net.ssl.SSLHandshakeException) {
            responeThrowable = new ResponeThrowable(e, 1005);
            responeThrowable.message = "无法连接，请检查网络";
        } else if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
            responeThrowable = new ResponeThrowable(e, 1006);
            responeThrowable.message = "连接超时";
        } else if (e instanceof SocketTimeoutException) {
            responeThrowable = new ResponeThrowable(e, 1006);
            responeThrowable.message = "连接超时";
        } else {
            responeThrowable = new ResponeThrowable(e, 1000);
            // A null message becomes empty, which splits into one empty element and ends with code
            // 1000 and the connection text.
            String errorMessage = e.getMessage() == null ? "" : e.getMessage();
            // Messages are expected in the form "code&text"
            String[] errorArray = errorMessage.split("&");
            responeThrowable.message = e.getMessage();
            if (errorArray.length > 0) {
                // Prefixes 30 and 5 replace code 1000 and show the same fixed text whatever
                // follows the ampersand, so "5&anything" yields code 5.
                if (errorArray[0].equals("30")) {
                    responeThrowable.code = Integer.parseInt(errorArray[0]);
                    responeThrowable.message = "该账号已在其它设备登录";
                } else if (errorArray[0].equals("5")) {
                    responeThrowable.code = Integer.parseInt(errorArray[0]);
                    responeThrowable.message = "该账号已在其它设备登录";
                } else if (errorArray[0].equals("113")) {
                    // For 113 the text after the first ampersand is shown: "113&Wrong password"
                    // gives code 113 and message "Wrong password", and "113&a&b" shows only "a".
                    responeThrowable.code = Integer.parseInt(errorArray[0]);
                    if (errorArray.length > 1) {
                        responeThrowable.message = errorArray[1];
                    } else {
                        responeThrowable.message = "无法连接，请检查网络";
                    }
                } else if (errorArray.length > 1) {
                    responeThrowable.message = errorArray[1];
                } else {
                    responeThrowable.message = "无法连接，请检查网络";
                }
            } else {
                responeThrowable.message = "无法连接，请检查网络";
            }
        }
        return responeThrowable;
    }

    /**
     * This is a non-static inner class, so creating one needs an enclosing ExceptionHandle
     * instance. It has no constructor that sets its public fields.
     */
    public class ServerException extends RuntimeException {
        public int code;
        public String message;
    }

    /**
     * message is a separate public field, not the Exception message; getMessage() returns the
     * cause's toString.
     */
    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;

        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }
    }

}
