/*
 * Drives the password-reset screen: local validation of the reset form, registration checks,
 * verification-code requests and the reset call itself. Most calls go through CloudApiManager and
 * report to ResetPasswordView after ending progress on baseView. requestCodeForAccount instead
 * uses an authorization code, read from AccountPreferences or fetched first through
 * CloudRequestManager. It sends that code in a direct OkHttp GET from sendAuthorizedVerifyCode,
 * whose outcome reaches the view through onAuthorizedCodeSent or showCodeError.
 */
package com.quarinor.account.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.R;
import com.quarinor.account.manager.CloudApiManager;
import com.quarinor.account.manager.CloudRequestManager;
import com.quarinor.account.mode.CloudV1AuthorizedCode;
import com.quarinor.account.mode.CloudV1ResetPassword;
import com.quarinor.account.mode.CloudV1VerifyCode;
import com.quarinor.account.mode.CloudV1WhetherRegistered;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.account.view.BaseView;
import com.quarinor.account.view.ResetPasswordView;
import com.quarinor.library.util.ApiUrls;
import com.quarinor.library.util.Logger;
import com.quarinor.library.util.TextValidator;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码的业务逻辑的Presenter
 * <p/>
 * 逻辑： 负责获取后台返回的数据
 * 进行逻辑处理
 */

public class AccountResetPresenter {

    private BaseView baseView;

    /**
     * 重置密码界面的回调
     */
    private ResetPasswordView resetView;

    public AccountResetPresenter(ResetPasswordView v, BaseView baseView) {
        this.resetView = v;
        this.baseView = baseView;
    }

    /**
     * 向服务器发送验证码请求
     *
     * @param phoneNum            电话号码
     * @param authorizationcode   授权码
     * @param verificationtyoe    验证码类型
     */
    private void sendAuthorizedVerifyCode(String phoneNum, String authorizationcode, String verificationtyoe) {
        // Builds the GET URL from the configured server address plus the verificationCode path,
        // with authorization code, phone number and verification type appended as query parameters
        // exactly as given.
        final String url = ApiUrls.buildUrl(AccountConfig.getServerAddress())
                + "verificationCode?authorizationcode=" + authorizationcode
                + "&phonenumber=" + phoneNum + "&verificationtype=" + verificationtyoe;

        // The request is enqueued from a new thread, and OkHttp's enqueue is itself asynchronous,
        // so both callbacks reach resetView on an OkHttp worker thread, not the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .get()
                        .url(url)
                        .build();
                client.newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A network failure such as no connection or a timeout shows the
                                // generic code-failure message.
                                resetView.showCodeError(R.string.msg_code_failed);
                                Log.i("AccountResetPresenter", "onFailure: url=" + call.request().url().encodedPath());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    // string() reads the whole body and closes it, so the body
                                    // cannot be read a second time.
                                    String json = response.body().string();
                                    Log.i("AccountResetPresenter", "onResponse: json=" + json);

                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        String errorCode = jsonObject.getString("error");
                                        // Server codes: "0" code sent, "38" requests too frequent,
                                        // "50" server error; "13" and any other code show the
                                        // generic failure. So does a body that is not JSON or
                                        // lacks an "error" field, since getString then throws
                                        // JSONException.
                                        switch (errorCode) {
                                            case "0":
                                                resetView.onAuthorizedCodeSent();//通知View层，验证码发送成功
                                                break;
                                            case "13": {
                                                resetView.showCodeError(R.string.msg_code_failed);
                                                break;
                                            }
                                            case "38": { //频繁发送短信验证码
                                                resetView.showCodeError(R.string.msg_request_toofast);
                                                break;
                                            }
                                            case "50": {  //服务器错误
                                                resetView.showCodeError(R.string.msg_server_error);
                                                break;
                                            }
                                            default: {
                                                resetView.showCodeError(R.string.msg_code_failed);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.i("AccountResetPresenter", "onResponse: successful，json解析失败");
                                        resetView.showCodeError(R.string.msg_code_failed);
                                    }
                                } else {
                                    Log.i("AccountResetPresenter", "onResponse: response 没有successful");
                                    // A non-2xx response is closed without reading its body before
                                    // the failure is shown.
                                    response.close();
                                    resetView.showCodeError(R.string.msg_code_failed);
                                }
                            }
                        });

            }
        }).start();
    }

    public int checkResetInput(String mobileNum, String verifyCode, String password, String passwordAgain) {

        // Stays -1 when valid; otherwise the first failing check in order wins. E.g. a valid
        // number, code "123456" and "abc12" typed twice stop at pwd_len_is_from_6_to_20, before
        // the match check is reached.
        int msgId = -1;

        if (TextUtils.isEmpty(mobileNum)) {
            msgId = R.string.mobile_number_is_null;
            return msgId;
        }

        if (!TextValidator.isMobileNumber(mobileNum)) {
            msgId = R.string.input_correct_mobile;
            return msgId;
        }

        // 检查验证码
        if (TextUtils.isEmpty(verifyCode)) {
            msgId = R.string.msg_code_is_null;
            return msgId;
        }

        if (!TextValidator.matches("[0-9]{6}", verifyCode)) {
            msgId = R.string.msg_code_error;
            return msgId;
        }

        if (TextUtils.isEmpty(password)) {
            return R.string.password_is_null;
        }
        if (TextUtils.isEmpty(passwordAgain)) {
            return R.string.confirm_password_is_null;
        }
        if (TextValidator.isPasswordLengthInvalid(password)) {
            msgId = R.string.pwd_len_is_from_6_to_20;
            return msgId;
        }

        // 密码长度须为6到20位
        if (password.length() > 20 || password.length() < 6) {
            msgId = R.string.pwd_len_is_from_6_to_20;
            return msgId;
        }
        if (!password.equals(passwordAgain)) {
            msgId = R.string.twice_pwd_not_same;
            return msgId;
        }

        return msgId;
    }

    /**
     * 向服务器查询账户是否已注册
     *
     * @param mobile 手机号
     */
    public void checkAccountRegistered(String mobile) {
        baseView.showProgress(R.string.getting_msg_code);

        CloudApiManager.getInstance().checkRegistered(mobile, new CloudRequestManager.ResponseListener() {
            @Override
            public void onResponse(Object object) {
                baseView.onRequestEnd();
                CloudV1WhetherRegistered.Response response = (CloudV1WhetherRegistered.Response) object;

                if (response != null) {
                    // Here only "14" counts as registered, and every other code, "0" and server
                    // errors included, counts as not registered; requestCodeWithRegisterCheck
                    // instead treats only "0" as not registered.
                    switch (response.getError()) {
                        case "14":
                            // 账号已注册
                            resetView.onResetAccountChecked(true);
                            break;
                        default:
                            //账号未注册
                            resetView.onResetAccountChecked(false);
                            break;
                    }
                }
            }
        });
    }

    public void resetPassword(String mobileNum, String verifyCode, final String password) {
        baseView.showProgress(R.string.loading);

        CloudApiManager.getInstance().resetPassword(mobileNum, verifyCode, password, new CloudRequestManager.ResponseListener() {
            @Override
            public void onResponse(Object object) {
                baseView.onRequestEnd();

                CloudV1ResetPassword.Response response = (CloudV1ResetPassword.Response) object;

                if (response != null) {
                    Logger.info("AccountResetPresenter", "CloudV1Register.Response = " + response.getError());

                    // Codes "0" success, "1" wrong code, "2" expired code and "7" unknown account
                    // reach the view; any other code only ends progress.
                    switch (response.getError()) {
                        case "0":
                            resetView.onResetSuccess();
                            break;
                        case "1":
                            resetView.showError(R.string.register_fail_verify_code_error);//验证码错误
                            break;
                        case "2":
                            resetView.showError(R.string.register_fail_verify_code_out_time);
                            break;
                        case "7":
                            resetView.showError(R.string.reset_fail_account_not_exist);//账号不存在
                            break;
                        default:
                            break;
                    }

                }
            }
        });

    }

    /**
     * 向服务器发送验证码请求
     *
     * @param phoneNum 电话号码
     */
    public void requestCode(String phoneNum, boolean sms) {
        // No progress is shown here, but onRequestEnd still runs; a null response or any code but
        // "0" calls onCodeFailed.
        CloudApiManager.getInstance().requestVerifyCode(phoneNum, sms, new CloudRequestManager.ResponseListener() {
            @Override
            public void onResponse(Object object) {
                CloudV1VerifyCode.Response response = (CloudV1VerifyCode.Response) object;
                baseView.onRequestEnd();
                if (response != null && "0".equals(response.getError())) {
                    resetView.onCodeSent();//通知View层，验证码发送成功
                } else {
                    resetView.onCodeFailed();
                }
            }
        });
    }

    /**
     * 用于重置页面请求验证码
     *
     * 需要时先获取AuthorizationCode
     * <p/>
     * 成功后再去申请验证码
     *
     */
    public void requestCodeForAccount(final String phoneNum) {

        // A fetched authorization code is passed straight to sendAuthorizedVerifyCode and is not
        // stored by this method, so while the stored value stays empty each call fetches a new
        // one.
        if (TextValidator.isEmpty(AccountPreferences.getInstance().getAuthorizationCode())) {
            CloudRequestManager.getInstance().requestAuthorizationCode(new CloudRequestManager.ResponseListener() {
                @Override
                public void onResponse(Object data) {
                    // A null result means no authorization code was obtained and is reported as
                    // the generic code failure.
                    if (data != null) {
                        CloudV1AuthorizedCode.Response responseData = (CloudV1AuthorizedCode.Response) data;
                        sendAuthorizedVerifyCode(phoneNum, responseData.getAuthorizationcode(), "0");
                    } else {
                        resetView.showCodeError(R.string.msg_code_failed);
                        Log.i("AccountResetPresenter", "onCall: 失败：授权码失败");
                    }
                }
            });
        } else {
            // Both branches send verification type "0".
            sendAuthorizedVerifyCode(phoneNum, AccountPreferences.getInstance().getAuthorizationCode(), "0");
        }
    }


    /**
     * isRegister is not read here; it is handed unchanged to onAccountChecked alongside the
     * result.
     */
    public void requestCodeWithRegisterCheck(final String phoneNumber, final boolean isRegister) {
        baseView.showProgress(R.string.getting_msg_code);

        CloudApiManager.getInstance().checkRegistered(phoneNumber, new CloudRequestManager.ResponseListener() {
            @Override
            public void onResponse(Object object) {

                baseView.onRequestEnd();

                CloudV1WhetherRegistered.Response response = (CloudV1WhetherRegistered.Response) object;
                if (response != null) {
                    if ("0".equals(response.getError())) {   //0说明账号不存在，
                        Logger.debug("AccountResetPresenter", "CloudV1WhetherRegistered.Response = " + response.getError());
                        resetView.onAccountChecked(false, isRegister);
                    } else {
                        //账号已存在
                        baseView.onRequestEnd();
                        resetView.onAccountChecked(true, isRegister);
                        Logger.debug("AccountResetPresenter", "CloudV1WhetherRegistered.Response = " + response.getError());
                    }
                }
            }
        });

    }

    /**
     * Eleven-digit pattern only, like the method of the same name in the register presenter.
     */
    public boolean isMobileValid(String phoneNum) {

        return TextValidator.matches("[0-9]{11}", phoneNum);
    }
}
