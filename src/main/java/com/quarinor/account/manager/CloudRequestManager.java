/*
 * Owns the Retrofit service for the account server and the single path every request takes.
 * request() runs the call on the IO scheduler, passes it through ErrorHandlingTransformer, and
 * delivers the result, or null, on the main thread. requestWithAuthorizationCode puts an
 * authorization-code lookup in front of a call, fetching and storing a new code when none is
 * stored. getService builds the service lazily on first use, and logout sends its request on the
 * same path without a listener before it clears local state.
 */
package com.quarinor.account.manager;

import android.content.Context;
import android.content.Intent;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.quarinor.account.AccountConfig;
import com.quarinor.account.activities.AccountActivity;
import com.quarinor.account.mode.CloudV1AuthorizedCode;
import com.quarinor.account.mode.CloudV1Login;
import com.quarinor.account.mode.CloudV1Register;
import com.quarinor.account.mode.CloudV1ResetPassword;
import com.quarinor.account.mode.CloudV1UpdatePassword;
import com.quarinor.account.mode.CloudV1UserInfo;
import com.quarinor.account.mode.CloudV1VerifyCode;
import com.quarinor.account.mode.CloudV1WhetherRegistered;
import com.quarinor.account.net.Exception.ErrorHandlingTransformer;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.account.store.ActivityStack;
import com.quarinor.library.util.ApiUrls;

import java.util.Collections;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Sends the account requests to the cloud server and hands each answer to its listener on the
 * main thread; a failed request answers null.
 */
public class CloudRequestManager {
    private static CloudRequestManager instance;
    /**
     * Null until init runs; getService builds it on demand.
     */
    private CloudService service;

    public static synchronized CloudRequestManager getInstance() {
        if (instance == null) {
            instance = new CloudRequestManager();
        }
        return instance;
    }

    /**
     * Builds the client for the server address of AccountConfig.
     */
    public void init(Context context) {
        // AccountConfig is initialised first because the base URL below is read from it.
        AccountConfig.init();
        // The Gson converter serialises the @Body requests and parses the replies, and the RxJava2
        // adapter lets every endpoint return an Observable.
        service = new Retrofit.Builder()
                .baseUrl(ApiUrls.buildUrl(AccountConfig.getServerAddress()))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CloudService.class);
    }

    CloudService getService() {
        // A call made before init builds the client here, using AccountConfig's context.
        if (service == null) {
            init(AccountConfig.getContext());
        }
        return service;
    }

    <T> void request(Observable<T> call, final ResponseListener listener) {
        // The network call runs on the IO scheduler, and because observeOn comes after the error
        // transformer, the listener is called on the main thread.
        call.subscribeOn(Schedulers.io())
                .compose(new ErrorHandlingTransformer<T>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T response) throws Exception {
                        // A null listener is allowed; logout passes null because it ignores the
                        // reply.
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener != null) {
                            // Every error, whatever its kind, reaches the listener as null, so
                            // callers treat null as a failed request.
                            listener.onResponse(null);
                        }
                    }
                });
    }

    /**
     * Asks the server for a new authorization code and stores it.
     */
    public void requestAuthorizationCode(final ResponseListener listener) {
        request(getService().authorizationCode(), new ResponseListener() {
            @Override
            public void onResponse(Object object) {
                CloudV1AuthorizedCode.Response response = (CloudV1AuthorizedCode.Response) object;
                // Error "0" means success, and only then is the code stored. This listener is
                // called without a null check, unlike in request, so callers must pass one.
                if (response != null && "0".equals(response.getError())) {
                    AccountPreferences.getInstance().setAuthorizationCode(response.getAuthorizationcode());
                    listener.onResponse(response);
                } else {
                    listener.onResponse(null);
                }
            }
        });
    }

    /**
     * Sends the call built from the stored authorization code, asking for one first when none is
     * stored; answers null when that fails.
     */
    <T> void requestWithAuthorizationCode(final Function<String, Observable<T>> call, final ResponseListener listener) {
        String code = AccountPreferences.getInstance().getAuthorizationCode();
        // getAuthorizationCode must not return null here; an empty string means no code is stored.
        if (!code.isEmpty()) {
            // just(code).flatMap(call) builds the endpoint call inside the chain, so it also runs
            // on the IO scheduler that request sets.
            request(Observable.just(code).flatMap(call), listener);
            return;
        }
        requestAuthorizationCode(new ResponseListener() {
            @Override
            public void onResponse(Object object) {
                // When the code request fails, the listener gets null and the call itself is never
                // sent.
                if (object == null) {
                    listener.onResponse(null);
                } else {
                    // The fresh code is taken from the response rather than read back from
                    // AccountPreferences, which requestAuthorizationCode has just written.
                    request(Observable.just(((CloudV1AuthorizedCode.Response) object).getAuthorizationcode())
                            .flatMap(call), listener);
                }
            }
        });
    }

    /**
     * Ends the session here and on the server, closes every screen and opens the login screen.
     */
    public void logout(Context context) {
        // The token map is built now, before clearTokens empties storage, so the server receives
        // the old token; the reply is ignored and the local logout goes ahead without waiting for
        // it.
        request(getService().logout(Collections.singletonMap("token",
                TokenManager.getInstance().getAccessToken())), null);
        TokenManager.getInstance().clearTokens();
        AccountPreferences.getInstance().clearAuthorization();
        ActivityStack.finishAll();
        Intent intent = new Intent(context, AccountActivity.class);
        // Android requires this flag when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Receives an Object; callers cast it to the Response type of the endpoint they called, and
     * null means the request failed.
     */
    public interface ResponseListener {
        void onResponse(Object object);
    }

    /**
     * The account server's endpoints.
     */
    interface CloudService {
        /**
         * Paths are relative to the base URL set in init. The two GETs are authorizationCode and
         * verificationCode, the latter with query parameters; every other endpoint POSTs a JSON
         * body, and the token calls send plain string maps.
         */
        @GET("authorizationCode")
        Observable<CloudV1AuthorizedCode.Response> authorizationCode();

        @GET("verificationCode")
        Observable<CloudV1VerifyCode.Response> verificationCode(@Query("authorizationcode") String authorizationCode,
                @Query("phonenumber") String phoneNumber, @Query("verificationtype") String type);

        @POST("whetherRegistered")
        Observable<CloudV1WhetherRegistered.Response> whetherRegistered(@Body CloudV1WhetherRegistered.Request request);

        @POST("register")
        Observable<CloudV1Register.Response> register(@Body CloudV1Register.Request request);

        @POST("login")
        Observable<CloudV1Login.Response> login(@Body CloudV1Login.Request request);

        @POST("refreshToken")
        Observable<CloudV1Login.Response> refreshToken(@Body Map<String, String> body);

        @POST("checkToken")
        Observable<CloudV1Login.Response> checkToken(@Body Map<String, String> body);

        @POST("logout")
        Observable<CloudV1Login.Response> logout(@Body Map<String, String> body);

        @POST("resetPassword")
        Observable<CloudV1ResetPassword.Response> resetPassword(@Body CloudV1ResetPassword.Request request);

        @POST("updatePassword")
        Observable<CloudV1UpdatePassword.Response> updatePassword(@Body CloudV1UpdatePassword.Request request);

        @POST("userInfo")
        Observable<CloudV1UserInfo.Response> userInfo(@Body Map<String, String> body);
    }
}
