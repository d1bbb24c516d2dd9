/*
 * Wraps the account server's POST endpoints in RxJava Observables built by Retrofit with Gson
 * parsing. getInstance reads the server URL from GumpSDK's settings and keeps one client for that
 * URL. Each public method passes its arguments to the matching AccountService endpoint and moves
 * delivery of the result to the main thread. Login-style calls parse into ApiResponse and password
 * calls into SimpleApiResponse, while logout returns the raw body.
 */
package com.lormebex.sdk.api;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.constant.ArgumentKeys;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Client of the account server at the settings' server URL. Every call sends its request off the
 * main thread and delivers the answer on the main thread.
 */
public class ApiClient {
    /**
     * When the server URL changes, the old client is replaced, not kept alongside the new one; the
     * synchronized getInstance guards this field.
     */
    private static ApiClient instance;
    private final String baseUrl;
    private final AccountService service;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // Every endpoint path below is relative, so it resolves against this base; Retrofit
        // rejects a base whose path does not end in '/'. The call adapter subscribes every request
        // on the io scheduler.
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(AccountService.class);
    }

    /**
     * A new client is made when the settings point at another server.
     */
    public static synchronized ApiClient getInstance() {
        // GumpSDK.setSettings must have been called first; with no settings, this line throws a
        // NullPointerException.
        String url = GumpSDK.getSettings().getServerUrl();
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new ApiClient(url);
        }
        return instance;
    }

    /**
     * Returns a fresh empty map for login and verifySession. Retrofit's FieldMap rejects null keys
     * or values, so only non-null entries should go in.
     */
    public Map<String, Object> createParams() {
        return new HashMap<>();
    }

    public Observable<ApiResponse> login(Map<String, Object> params) {
        return onMainThread(service.login(params));
    }

    public Observable<ApiResponse> quickLogin() {
        return onMainThread(service.quickLogin());
    }

    public Observable<ApiResponse> register(String username, String encodedPassword) {
        return onMainThread(service.register(username, encodedPassword));
    }

    public Observable<ApiResponse> verifySession(Map<String, Object> params) {
        return onMainThread(service.verifySession(params));
    }

    public Observable<SimpleApiResponse> modifyPassword(String username, String encodedOldPassword, String encodedNewPassword) {
        return onMainThread(service.modifyPassword(username, encodedOldPassword, encodedNewPassword));
    }

    public Observable<SimpleApiResponse> resetPassword(String username, String encodedPassword) {
        return onMainThread(service.resetPassword(username, encodedPassword));
    }

    /**
     * The body is handed over unparsed, and no result code is checked for logout.
     */
    public Observable<ResponseBody> logout(String userId, String sessionKey) {
        return onMainThread(service.logout(userId, sessionKey));
    }

    public Observable<ApiResponse> verifyVkToken(String token, String uid) {
        return verifyThirdToken("vk", token, uid);
    }

    /**
     * Signs in with a third-party platform's token and user id: "vk", "facebook", "google" or
     * "line".
     */
    public Observable<ApiResponse> verifyThirdToken(String platform, String token, String uid) {
        return onMainThread(service.verifyThirdToken(platform, token, uid));
    }

    /**
     * observeOn only changes where onNext, onError and onCompleted run; the request itself still
     * runs on the io scheduler set in the constructor.
     */
    private static <T> Observable<T> onMainThread(Observable<T> request) {
        return request.observeOn(AndroidSchedulers.mainThread());
    }

    interface AccountService {
        @FormUrlEncoded
        @POST("login")
        Observable<ApiResponse> login(@FieldMap Map<String, Object> params);

        /**
         * This endpoint is not form-encoded because it sends no fields, and Retrofit requires a
         * form-encoded method to declare at least one.
         */
        @POST("quickLogin")
        Observable<ApiResponse> quickLogin();

        @FormUrlEncoded
        @POST("register")
        Observable<ApiResponse> register(@Field(ArgumentKeys.USERNAME) String username, @Field(ArgumentKeys.PASSWORD) String password);

        @FormUrlEncoded
        @POST("verifySession")
        Observable<ApiResponse> verifySession(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("modifyPassword")
        Observable<SimpleApiResponse> modifyPassword(@Field(ArgumentKeys.USERNAME) String username, @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

        @FormUrlEncoded
        @POST("resetPassword")
        Observable<SimpleApiResponse> resetPassword(@Field(ArgumentKeys.USERNAME) String username, @Field(ArgumentKeys.PASSWORD) String password);

        @FormUrlEncoded
        @POST("logout")
        Observable<ResponseBody> logout(@Field("userId") String userId, @Field("sessionKey") String sessionKey);

        @FormUrlEncoded
        @POST("verifyThirdToken")
        Observable<ApiResponse> verifyThirdToken(@Field("platform") String platform, @Field("token") String token, @Field("uid") String uid);
    }
}
