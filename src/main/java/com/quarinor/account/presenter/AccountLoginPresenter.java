/*
 * Turns the results of the cloud login and token APIs into view callbacks and token updates. The
 * two login methods show progress on baseView and send the credentials through CloudApiManager. In
 * the response listener they end progress, map the server error code to a LoginView call and, on
 * code "0", store the returned tokens in TokenManager. loginWithCallback also answers an external
 * ResultCallback with a JSON reply built by replyLoginResult and buildResponse. The static
 * refreshTokenStatus works on TokenManager and AccountPreferences without any view.
 */
package com.quarinor.account.presenter;

import com.quarinor.account.R;
import com.quarinor.account.callback.ResultCallback;
import com.quarinor.account.manager.CloudApiManager;
import com.quarinor.account.manager.CloudRequestManager;
import com.quarinor.account.manager.TokenManager;
import com.quarinor.account.mode.CloudV1Login;
import com.quarinor.account.mode.LogoutEvent;
import com.quarinor.account.net.EventBus;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.account.view.BaseView;
import com.quarinor.account.view.LoginView;
import com.quarinor.library.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的逻辑处理Presenter
 *
 * 负责获取后台返回的数据，进行鉴权等逻辑处理
 *
 */

public class AccountLoginPresenter {

    /**
     * 登录结果的界面回调
     * */
    private LoginView loginView;

    /**
     * 主要用于
     * showLoading();
     * hideLoading();
     * 用
     * */
    private BaseView baseView;

    /**
     * Neither view is null-checked later; each response listener calls baseView first and then
     * loginView.
     */
    public AccountLoginPresenter(LoginView login, BaseView baseView) {
        this.loginView = login;
        this.baseView = baseView;
    }

    /**
     * Checks the token status and refreshes the token when needed.
     * @return 2 if the user is logged out, otherwise 1
     */
    public static int refreshTokenStatus() {
        // Starts at 1 and becomes 2 only in the LOGOUT branch. The refresh listeners cannot change
        // it, since an anonymous class cannot assign an enclosing local, so the result never
        // reflects a refresh outcome.
        int returnValue = 1;
        TokenManager.TokenStatus tokenstatus = TokenManager.getInstance().getTokenStatus();
        switch (tokenstatus) {
            case ACCESS:
                Logger.info("AccountLoginPresenter", "get Token Status ACCESS");

                // ACCESS: passes the stored authorization code to checkAndRefresh; unlike the
                // REFRESH branch, a failed result here is only logged and not retried.
                TokenManager.getInstance()
                        .checkAndRefresh(AccountPreferences.getInstance().getAuthorizationCode(),
                        new TokenManager.TokenRefreshListener() {
                            @Override
                            public void onLogout() {
                                Logger.info("AccountLoginPresenter", "Refresh onLogout");
                                // A refresh that ends in logout clears the stored login flag
                                // before publishing the event, so subscribers reading
                                // AccountPreferences already see the account as logged out.
                                AccountPreferences.getInstance().setLoginStatus(false);
                                EventBus.getInstance().publish(new LogoutEvent());
                            }

                            @Override
                            public void onRefreshResult(boolean succeeded) {
                                if (succeeded) {
                                    Logger.info("AccountLoginPresenter", "Token Refresh Success");
                                } else {
                                    Logger.info("AccountLoginPresenter", "Token Refresh Failed");
                                }
                            }
                        });
                break;
            case REFRESH:
                Logger.info("AccountLoginPresenter", "get Token Status REFRESH");

                // REFRESH: asks TokenManager for an immediate refresh with the same authorization
                // code.
                TokenManager.getInstance()
                        .refreshTokenNow(AccountPreferences.getInstance().getAuthorizationCode(),
                        new TokenManager.TokenRefreshListener() {
                            @Override
                            public void onLogout() {
                                Logger.info("AccountLoginPresenter", "Refresh onLogout");
                                AccountPreferences.getInstance().setLoginStatus(false);
                                EventBus.getInstance().publish(new LogoutEvent());
                            }

                            @Override
                            public void onRefreshResult(boolean succeeded) {
                                if (succeeded) {
                                    Logger.info("AccountLoginPresenter", "Token Refresh Success");
                                } else {
                                    Logger.info("AccountLoginPresenter", "Token Refresh Failed");
                                    // A failed immediate refresh tries again after 20 * 1000 ms =
                                    // 20 s. Each failure starts a new Timer, cancelled once its
                                    // retry runs, so retries go on until a refresh succeeds or
                                    // the status changes.
                                    final Timer timer = new Timer();
                                    timer.schedule(new TimerTask(){
                                        @Override
                                        public void run() {
                                            timer.cancel();
                                            // The retry re-reads the token status rather than
                                            // calling refreshTokenNow directly, so it takes
                                            // whichever branch the status now selects; its return
                                            // value is dropped.
                                            refreshTokenStatus();
                                        }
                                    }, 20 * 1000);
                                }
                            }
                        });
                break;
            case LOGOUT:
                Logger.info("AccountLoginPresenter", "get Token Status LOGOUT");

                // LOGOUT: only clears the stored login status and publishes no LogoutEvent; the
                // caller learns of it through the return value 2.
                AccountPreferences.getInstance().setLoginStatus(false);
                Logger.info("AccountLoginPresenter", "get Token status LOGOUT");
                returnValue = 2;
                break;
            // Any other status leaves the token alone and returns 1.
            default:
                break;
        }
        return returnValue;
    }

    /**
     * Wraps a reply as {"port": callbackPort, "status": status, "data": dataObj}, e.g. port 8 with
     * code 0 gives {"port":8,"status":{"code":0,"msg":"成功"},"data":{"mToken":token}}. If a put
     * throws JSONException it returns null, which replyLoginResult passes on unchanged.
     */
    private static JSONObject buildResponse(int callbackPort, JSONObject status, JSONObject dataObj) {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("port", callbackPort);
            returnObj.put("status", status);
            returnObj.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
            returnObj = null;
        }
        return returnObj;
    }

    /**
     * Builds the status object from errorCode and msg and the data object from the token, then
     * hands buildResponse's result, tagged with the callback's own port, to callback.onResult.
     * With a null token, Android's JSONObject.put removes the key, so a failure reply carries an
     * empty data object. Any exception, including one thrown by the callback, is printed and
     * swallowed.
     */
    public void replyLoginResult(final int errorCode, final String msg, final String mToken, ResultCallback callback) {
        try {
            JSONObject status = new JSONObject();
            status.put("code", errorCode);
            status.put("msg", msg);

            JSONObject dataObj = new JSONObject();
            dataObj.put("mToken", mToken);
            callback.onResult(buildResponse(callback.getPort(), status, dataObj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户通过账号密码登陆
     *
     * @param phoneNumber 电话号码
     * @param password
     */
    public void login(String phoneNumber, String password) {
        // Paired with baseView.onRequestEnd at the top of the response listener.
        baseView.showProgress(R.string.loading);
        CloudApiManager.getInstance().loginV1Simple(phoneNumber, password, new CloudRequestManager.ResponseListener() {

            @Override
            public void onResponse(Object object) {
                baseView.onRequestEnd();
                CloudV1Login.Response response = (CloudV1Login.Response) object;
                // A null response is reported as a general login failure, as in loginWithCallback
                // below.
                if (response == null) {
                    loginView.showError(R.string.account_login_fail);
                } else {
                    Logger.debug("AccountLoginPresenter", "CloudV1Login.Response = " + response.getError());
                    // Server codes: "0" success, "7" unregistered account, "8" password error,
                    // "50" server unavailable; any other code shows the general login failure.
                    switch (response.getError()) {
                        case "0":
                            // Here the view is told of success before the tokens are saved;
                            // loginWithCallback saves first because its reply reads the token back
                            // from TokenManager.
                            loginView.onLoginSuccess();
                            TokenManager.getInstance()
                                    .saveTokens(response.getAccess_token(), response.getRefresh_token(), response.getRefresh_token_expire(),
                                            response.getAccess_token_expire());
                            break;
                        case "7":
                            loginView.showError(R.string.account_is_unregistered);
                            break;
                        case "8":
                            loginView.showError(R.string.password_error);
                            break;
                        case "50":
                            loginView.showError(R.string.server_unavailable);
                            break;

                        default:
                            loginView.showError(R.string.account_login_fail);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Same flow as login but through loginV1, with the outcome also reported to callback when it
     * is not null.
     */
    public void loginWithCallback(String phoneNumber, String password, final ResultCallback callback) {
        baseView.showProgress(R.string.loading);
        CloudApiManager.getInstance().loginV1(phoneNumber, password, new CloudRequestManager.ResponseListener() {

            @Override
            public void onResponse(Object object) {
                baseView.onRequestEnd();
                CloudV1Login.Response response = (CloudV1Login.Response) object;
                if (response != null) {
                    Logger.debug("AccountLoginPresenter", "CloudV1Login.Response = " + response.getError());
                    switch (response.getError()) {
                        case "0":
                            TokenManager.getInstance().saveTokens(response.getAccess_token(), response.getRefresh_token(),
                                    response.getRefresh_token_expire(), response.getAccess_token_expire());
                            // The success path replies with the token; a failure replies below.
                            if (callback != null) {
                                // The reply carries the access token as read back from
                                // TokenManager after saveTokens, not the raw response field.
                                replyLoginResult(0, "成功", TokenManager.getInstance().getAccessToken(), callback);
                            }
                            loginView.onLoginSuccess();
                            break;
                        case "7":
                            loginView.showError(R.string.account_is_unregistered);
                            break;
                        case "8":
                            loginView.showError(R.string.password_error);
                            break;
                        case "50":
                            loginView.showError(R.string.server_unavailable);
                            break;
                        default:
                            loginView.showError(R.string.account_login_fail);
                            break;
                    }
                } else {
                    loginView.showError(R.string.account_login_fail);
                }
                // Sends the failure reply for a null response or any code but "0", so a non-null
                // callback gets exactly one reply per response: code 1, message "失败" and no token.
                if (callback != null && (response == null || !"0".equals(response.getError()))) {
                    replyLoginResult(1, "失败", null, callback);
                }
            }
        });
    }
}
