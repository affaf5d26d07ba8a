/*
 * Turns each account operation into a call on the service that CloudRequestManager builds. The
 * verify-code and registration calls go through requestWithAuthorizationCode, which supplies the
 * stored authorization code or fetches one first; the other calls go straight through request.
 * syncAccount is the only call with its own listener: it sends the stored access token and writes
 * the returned nickname into AccountPreferences.
 */
package com.quarinor.account.manager;

import com.google.gson.Gson;
import com.quarinor.account.mode.CloudV1Login;
import com.quarinor.account.mode.CloudV1Register;
import com.quarinor.account.mode.CloudV1ResetPassword;
import com.quarinor.account.mode.CloudV1UpdatePassword;
import com.quarinor.account.mode.CloudV1UserInfo;
import com.quarinor.account.mode.CloudV1VerifyCode;
import com.quarinor.account.mode.CloudV1WhetherRegistered;
import com.quarinor.account.store.AccountPreferences;

import java.util.Collections;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * The account calls of the screens; each answers its listener with the server's response, or
 * null when the request failed.
 */
public class CloudApiManager {
    private static CloudApiManager instance;
    private final CloudRequestManager requests = CloudRequestManager.getInstance();

    /**
     * Created lazily under the class lock, so concurrent first calls still get one instance.
     */
    public static synchronized CloudApiManager getInstance() {
        if (instance == null) {
            instance = new CloudApiManager();
        }
        return instance;
    }

    public void loginV1(String phoneNumber, String password, CloudRequestManager.ResponseListener listener) {
        requests.request(requests.getService().login(new CloudV1Login.Request(phoneNumber, password)), listener);
    }

    /**
     * Sends the same request with the same listener as loginV1.
     */
    public void loginV1Simple(String phoneNumber, String password, CloudRequestManager.ResponseListener listener) {
        loginV1(phoneNumber, password, listener);
    }

    public void checkRegistered(String phoneNumber, CloudRequestManager.ResponseListener listener) {
        requests.request(requests.getService().whetherRegistered(
                new CloudV1WhetherRegistered.Request(phoneNumber)), listener);
    }

    /**
     * Asks for a verify code by SMS (sms true) or by a voice call.
     */
    public void requestVerifyCode(final String phoneNumber, final boolean sms,
            final CloudRequestManager.ResponseListener listener) {
        requests.requestWithAuthorizationCode(new Function<String, Observable<CloudV1VerifyCode.Response>>() {
            @Override
            public Observable<CloudV1VerifyCode.Response> apply(String code) {
                // The service's verificationtype is "0" for SMS and "1" for a voice call; code is
                // the authorization code supplied by requestWithAuthorizationCode, not the user's
                // verify code.
                return requests.getService().verificationCode(code, phoneNumber, sms ? "0" : "1");
            }
        }, listener);
    }

    public void registerV1(final String phoneNumber, final String verifyCode, final String password,
            final String nickname, final CloudRequestManager.ResponseListener listener) {
        // Registration also needs the authorization code; the user's verify code travels in the
        // request body alongside it.
        requests.requestWithAuthorizationCode(new Function<String, Observable<CloudV1Register.Response>>() {
            @Override
            public Observable<CloudV1Register.Response> apply(String code) {
                return requests.getService().register(new CloudV1Register.Request(code, phoneNumber, password,
                        verifyCode, nickname));
            }
        }, listener);
    }

    public void resetPassword(String phoneNumber, String verifyCode, String password,
            CloudRequestManager.ResponseListener listener) {
        // Unlike registration, the reset is sent without an authorization code.
        requests.request(requests.getService().resetPassword(
                new CloudV1ResetPassword.Request(phoneNumber, verifyCode, password)), listener);
    }

    public void updatePassword(String token, String oldPassword, String newPassword,
            CloudRequestManager.ResponseListener listener) {
        // The password change is authorised by the token the caller passes in, not by the stored
        // one.
        requests.request(requests.getService().updatePassword(
                new CloudV1UpdatePassword.Request(token, oldPassword, newPassword)), listener);
    }

    /**
     * Fetches the logged-in user's profile and stores the nickname.
     */
    public void syncAccount() {
        // The body is a one-entry map keyed "token"; when no token is stored it carries an empty
        // string.
        requests.request(requests.getService().userInfo(Collections.singletonMap("token",
                TokenManager.getInstance().getAccessToken())), new CloudRequestManager.ResponseListener() {
            @Override
            public void onResponse(Object object) {
                CloudV1UserInfo.Response response = (CloudV1UserInfo.Response) object;
                // A null response from a failed request, or any error other than "0", leaves the
                // stored nickname unchanged.
                if (response != null && "0".equals(response.getError())) {
                    CloudV1UserInfo info = new Gson().fromJson(response.getData(), CloudV1UserInfo.class);
                    // The nickname is stored under the username that is current when the answer
                    // arrives.
                    AccountPreferences.getInstance().setNickname(AccountPreferences.getInstance().getUsername(),
                            info.getNickname());
                }
            }
        });
    }
}
