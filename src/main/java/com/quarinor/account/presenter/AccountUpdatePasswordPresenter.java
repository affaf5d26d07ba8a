/*
 * Validates a change of login password and sends it with the current access token.
 * checkPasswordInput returns -1 or a message id and makes no request. updatePassword shows
 * progress, calls CloudApiManager.updatePassword and, once the response has ended progress, maps
 * the server error code to an UpdatePasswordView message.
 */
package com.quarinor.account.presenter;

import android.text.TextUtils;

import com.quarinor.account.R;
import com.quarinor.account.manager.CloudApiManager;
import com.quarinor.account.manager.CloudRequestManager;
import com.quarinor.account.manager.TokenManager;
import com.quarinor.account.mode.CloudV1UpdatePassword;
import com.quarinor.account.view.BaseView;
import com.quarinor.account.view.UpdatePasswordView;
import com.quarinor.library.util.Logger;
import com.quarinor.library.util.PasswordChecker;
import com.quarinor.library.util.TextValidator;

/**
 *
 * 重置登录密码的逻辑处理的Presenter
 * <p/>
 * 逻辑： 负责获取后台返回的数据
 * 进行逻辑处理
 *
 */

public class AccountUpdatePasswordPresenter {

    /**
     * 负责界面显示
     * showError()
     * showSuccess()
     * */
    private UpdatePasswordView updateView;

    /**
     * showLoading()
     * hideLoading()
     * */
    private BaseView baseView;

    public AccountUpdatePasswordPresenter(UpdatePasswordView v, BaseView baseView) {
        this.updateView = v;
        this.baseView = baseView;
    }

    /**
     * 检查 密码输入框是否合法
     *
     * @param oldPwd    原密码
     * @param newPwd_1  新密码
     * @param newPwd_2  确认新密码
     * @return 错误提示的字符串资源id，合法时返回-1
     */
    public int checkPasswordInput(String oldPwd, String newPwd_1, String newPwd_2) {
        int msgId = -1;
        //检查密码是否为空
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd_1) || TextUtils.isEmpty(newPwd_2)) {
            msgId = R.string.password_is_null;
            return msgId;
        }
        // Checks run in a fixed order and the first failure wins: old "abc123" with new "abc123"
        // twice returns newPwd_equals_oldPwd before any length rule, while new "abc12" twice
        // returns pwd_len_is_from_6_to_20.
        if (TextUtils.equals(oldPwd, newPwd_1)) {
            msgId = R.string.newPwd_equals_oldPwd;
            return msgId;
        }
        if (!TextUtils.equals(newPwd_1, newPwd_2)) {
            msgId = R.string.twice_pwd_not_same;
            return msgId;
        }
        if (newPwd_1.length() < 6) {         //新密码至少6位
            msgId = R.string.pwd_len_is_from_6_to_20;
            return msgId;
        }
        if (newPwd_1.length() > 20) {         //新密码最多20位
            msgId = R.string.pwd_len_is_from_6_to_20;
            return msgId;
        }
        // A weak password reports the same 6 to 20 length message as the length checks.
        if (PasswordChecker.isWeakPassword(newPwd_1)) {
            msgId = R.string.pwd_len_is_from_6_to_20;
            return msgId;
        }
        if (TextValidator.isPasswordLengthInvalid(newPwd_1)) {
            msgId = R.string.pwd_len_is_from_6_to_20;
            return msgId;
        }
        return msgId;
    }

    /**
     * 更改登录密码
     *
     * @param oldPassword   旧的密码
     * @param newPassword_1 新的密码
     */
    public void updatePassword(final String oldPassword, final String newPassword_1) {

        baseView.showProgress(R.string.reseting);

        // The token is read once, at call time; if the server rejects it as expired with code "5",
        // reset_token_outdate is shown.
        String mtoken = TokenManager.getInstance().getAccessToken();

        CloudApiManager.getInstance().updatePassword(mtoken, oldPassword, newPassword_1, new CloudRequestManager.ResponseListener() {
            @Override
            public void onResponse(Object object) {
                baseView.onRequestEnd();
                CloudV1UpdatePassword.Response response = (CloudV1UpdatePassword.Response) object;

                // A null response shows the same reset_fail message as an unknown code.
                if (response == null) {
                    updateView.showError(R.string.reset_fail);
                } else {
                    Logger.info("tealfinch", "response.error=" + response.getError());

                    switch (response.getError()) {
                        case "0":
                            // Code "0" passes a success message that asks the user to log in
                            // again; the view decides what follows.
                            updateView.onUpdateSuccess(R.string.reset_success_pls_relogin);//修改密码成功
                            break;
                        case "5":
                            updateView.showError(R.string.reset_token_outdate);// access token过期了
                            break;
                        case "8":
                            updateView.showError(R.string.reset_password_error);//修改密码失败
                            break;
                        case "30":
                            //另一台设备登录
                            updateView.showError(R.string.reset_another_account_login_erro);
                            break;
                        case "50":
                            //服务器错误
                            updateView.showError(R.string.reset_server_error);
                            break;
                        // Other error codes show the general failure once loading is hidden.
                        default:
                            updateView.showError(R.string.reset_fail);
                            break;
                    }

                }


            }
        });
    }
}
