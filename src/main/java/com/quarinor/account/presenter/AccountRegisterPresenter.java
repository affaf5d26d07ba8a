/*
 * Drives the registration screen: it validates the form locally, checks whether a number is
 * already registered, requests SMS or voice verification codes and submits the registration
 * through CloudApiManager. Each network method ends progress on baseView in its response listener
 * and then reports to RegisterView, mapping the server error code to a view callback or a string
 * resource. The sms flag travels unchanged from the caller into the view callbacks.
 */
package com.quarinor.account.presenter;

import android.text.TextUtils;

import com.quarinor.account.R;
import com.quarinor.account.manager.CloudApiManager;
import com.quarinor.account.manager.CloudRequestManager;
import com.quarinor.account.mode.CloudV1Register;
import com.quarinor.account.mode.CloudV1VerifyCode;
import com.quarinor.account.mode.CloudV1WhetherRegistered;
import com.quarinor.account.view.BaseView;
import com.quarinor.account.view.RegisterView;
import com.quarinor.library.util.Logger;
import com.quarinor.library.util.TextValidator;

/**
 * 注册的逻辑处理presenter
 * <p/>
 * 逻辑： 负责获取后台返回的数据
 * 进行逻辑处理
 */

public class AccountRegisterPresenter {

    /**
     * 注册结果、账号校验及验证码发送结果的界面回调
     */
    private RegisterView registerView;

    /**
     * 主要用于
     * showLoading();
     * hideLoading();
     *
     * */
    private BaseView baseView;

    public AccountRegisterPresenter(RegisterView mregisterView, BaseView mbaseView) {
        this.registerView = mregisterView;
        this.baseView = mbaseView;
    }

    //check if mobile number,verify code and password availavle
    public int checkRegisterInput(String mobileNum, String verifyCode, String password, String passwordAgain, String nickname) {

        // Stays -1 when every check passes; otherwise the string id of the first failing check is
        // returned, in the order the checks appear.
        int msgId = -1;

        if (TextUtils.isEmpty(mobileNum)) {
            msgId = R.string.mobile_number_is_null;
            return msgId;
        }

        //check mobile number legality.
        if (!TextValidator.isMobileNumber(mobileNum)) {
            msgId = R.string.mobile_number_is_illegal;
            return msgId;
        }

        //check verify code.
        if (TextUtils.isEmpty(verifyCode)) {
            msgId = R.string.msg_code_is_null;
            return msgId;
        }

        // The code must match six digits: "123456" passes, while "12345" or "12a456" gets
        // msg_code_error.
        if (!TextValidator.matches("[0-9]{6}", verifyCode)) {
            msgId = R.string.msg_code_error;
            return msgId;
        }

        if (TextUtils.isEmpty( password)) {
            return R.string.password_is_null;
        }

        if (TextUtils.isEmpty( passwordAgain)) {
            return R.string.confirm_password_is_null;
        }

        if (TextValidator.isPasswordLengthInvalid( password)) {
            msgId = R.string.pwd_len_is_from_6_to_20;
            return msgId;
        }

        // 密码长度须为6到20位
        if (  password.length() > 20 ||  password.length() < 6) {
            msgId = R.string.pwd_len_is_from_6_to_20;
            return msgId;
        }

        // Compared only after both entries are non-empty and the first has a valid length, so
        // "abc12" against "abc123" reports the length message, not a mismatch.
        if (! password.equals(passwordAgain)) {
            msgId = R.string.twice_pwd_not_same;
            return msgId;
        }

        return msgId;
    }
    /**
     * 向服务器发送注册信息
     *
     * @param mobile  电话号码
     * @param code    验证码
     * @param password 注册密码
     * @param nickname 昵称
     */
    public void register(String mobile, String code, String password, String nickname) {

        // Progress ends as soon as the response arrives; a null response only ends progress, with
        // no view message.
        baseView.showProgress(R.string.registering);

        CloudApiManager.getInstance().registerV1(mobile, code, password, nickname, new CloudRequestManager.ResponseListener() {

            @Override
            public void onResponse(Object object) {
                CloudV1Register.Response response = (CloudV1Register.Response) object;
                baseView.onRequestEnd();
                if (response != null) {
                    Logger.info("AccountRegisterPresenter", "CloudV1Register.Response = " + response.getError());

                    // Server codes: "0" success, "1" wrong verification code, "2" expired code,
                    // "14" account already exists, "50" server error; any other code shows the
                    // general failure.
                    switch (response.getError()) {
                        case "0":
                            registerView.onRegisterSuccess();
                            break;
                        case "1":
                            registerView.showError(R.string.register_fail_verify_code_error);
                            break;
                        case "2":
                            registerView.showError(R.string.register_fail_verify_code_out_time);
                            break;
                        case "14":
                            registerView.showError(R.string.register_fail_account_already_exist);
                            break;
                        case "50":
                            registerView.showError(R.string.register_failed_server_error);
                            break;
                        default:
                            registerView.showError(R.string.register_fail);
                            break;
                    }

                }
            }
        });
    }

    /**
     * 检查用户注册的电话，获取验证码之前用的
     *
     *
     * @param phoneNumber
     * @param sms
     */
    public void requestMsgCode(final String phoneNumber, final boolean sms) {
        // The sms flag is not used for this request; it is handed unchanged to onMobileChecked.
        baseView.showProgress(R.string.getting_msg_code);

        CloudApiManager.getInstance().checkRegistered(phoneNumber, new CloudRequestManager.ResponseListener() {
            @Override
            public void onResponse(Object object) {

                baseView.onRequestEnd();

                CloudV1WhetherRegistered.Response response = (CloudV1WhetherRegistered.Response) object;
                if (response != null) {
                    // Only "0" means the number is free; every other code, a server error
                    // included, is passed on as already registered.
                    if ("0".equals(response.getError())) {   //0说明账号不存在，
                        Logger.debug("AccountRegisterPresenter", "CloudV1WhetherRegistered.Response = " + response.getError());
                        registerView.onMobileChecked(false,sms);
                    } else {
                        //账号已存在
                        registerView.onMobileChecked(true,sms);
                        Logger.debug("AccountRegisterPresenter", "CloudV1WhetherRegistered.Response = " + response.getError());
                    }
                }
            }
        });
    }


    /**
     * Checks only the eleven-digit pattern, not the TextValidator.isMobileNumber rule used in
     * checkRegisterInput; e.g. "13800000000" passes and the ten-digit "1380000000" fails.
     */
    public boolean isMobileValid(String phoneNum) {

        return TextValidator.matches("[0-9]{11}", phoneNum);
    }

    /**
     * 向服务器发送验证码请求
     *
     * @param phoneNum  电话号码
     * @param sms 短信验证码(true)或语音验证码(false)
     */
    public void sendVerifyCode(final String phoneNum, final boolean sms) {

        // This method shows no progress of its own but still ends it when the response arrives.
        CloudApiManager.getInstance().requestVerifyCode(phoneNum, sms, new CloudRequestManager.ResponseListener() {
            @Override
            public void onResponse(Object object) {

                CloudV1VerifyCode.Response response = (CloudV1VerifyCode.Response) object;
                baseView.onRequestEnd();
                // Success needs a non-null response with code "0"; a null response or any other
                // code takes the failure branch.
                if (response != null && "0".equals(response.getError())) {
                    // The flag chooses the SMS or the voice callback for both success and
                    // failure.
                    if (sms) {
                        registerView.onMsgCodeSent();//通知View层，验证码发送成功
                    }else{
                        registerView.onCodeRequested();
                    }
                } else {
                    if (sms) {
                        registerView.showError(R.string.msg_code_failed);
                    }else{
                        registerView.onVoiceCodeFailed();
                    }

                }
            }
        });
    }
}
