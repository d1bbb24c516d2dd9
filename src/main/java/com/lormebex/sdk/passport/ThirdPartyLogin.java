/*
 * Signs in to the account server with a provider token. The platform name and account type come
 * from each subclass, and the token and provider user id come from the caller. login checks the
 * token locally and posts it through ApiClient.verifyThirdToken. On a success code it saves the
 * account to GumpPreference, makes the returned session key current and reports a GumpUser to the
 * callback. Results reach the callback on the main thread.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.api.ApiClient;
import com.lormebex.sdk.api.ApiResponse;
import com.lormebex.sdk.bean.GumpUser;

import rx.Subscriber;

/**
 * Signs in to the account server with a third-party platform's token, as VKLoginBridgeImpl does
 * for VK.
 */
public class ThirdPartyLogin {
    private final Activity activity;
    private final String platform;
    private final int accountType;

    /**
     * @param accountType the login and account type saved on success, as in
     *                    PassportManager.dispatchLogin
     */
    protected ThirdPartyLogin(Activity activity, String platform, int accountType) {
        this.activity = activity;
        this.platform = platform;
        this.accountType = accountType;
    }

    protected void login(BaseAccessToken accessToken, String userId, final LoginCallback callback) {
        // A null or expired token fails at once with ERROR_TOKEN_EXPIRED and sends no request. A
        // token with no expiry date always passes this check.
        if (accessToken == null || accessToken.isExpired()) {
            callback.onError(LoginCallback.ERROR_TOKEN_EXPIRED, platform + " token is expired");
            return;
        }
        ApiClient.getInstance().verifyThirdToken(platform, accessToken.token, userId)
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable's message, which may be null, is passed on as the error
                        // text.
                        callback.onError(LoginCallback.ERROR_NETWORK, e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        // 100000 is the server's success code; a null body or any other code gives
                        // ERROR_GENERAL.
                        if (response != null && response.getCode() == 100000) {
                            GumpPreference.getInstance(activity).setAccountType(accountType);
                            GumpPreference.getInstance(activity).setLoginType(accountType);
                            GumpPreference.getInstance(activity).setUsername(response.getAccount());
                            GumpPreference.getInstance(activity).setUserId(response.getUserId());
                            // The session key gets no expiry, so isExpired stays false for it.
                            GumpSessionKey gumpSessionKey = GumpSessionKey.createFromString(response.getSessionKey());
                            // Replaces any earlier GUMP_SESSION token.
                            GumpSessionKey.setCurrentAccessToken(gumpSessionKey);
                            GumpSDK.uid = response.getUserId();
                            GumpUser gumpUser = new GumpUser();
                            gumpUser.setAccountType(accountType);
                            gumpUser.setSessionKey(gumpSessionKey);
                            gumpUser.setUid(response.getUserId());
                            callback.onActionSucced(LoginCallback.LOGIN_TYPE_GUMP, gumpUser);
                        } else {
                            callback.onError(LoginCallback.ERROR_GENERAL, "response error");
                        }
                    }
                });
    }
}
