/*
 * Runs every login, logout and password action of the SDK through one shared instance, sending
 * requests via ApiClient and reporting each outcome to a LoginCallback. getInstance stores the
 * caller's activity in a static field before the private constructor reads it, and the constructor
 * creates only the third-party login helpers that GumpSDK settings enable. dispatchLogin maps a
 * numeric login type to a flow. A cached GUMP session key that is still valid is checked with the
 * server first; only without one does a provider flow (Facebook, Google, VK, Line) start.
 * Successful flows write the user id and login type to GumpPreference and the session key to the
 * shared token cache, which logout later replaces with an empty token.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.api.ApiClient;
import com.lormebex.sdk.api.ApiResponse;
import com.lormebex.sdk.api.SimpleApiResponse;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bridge.FbLoginBridge;
import com.lormebex.sdk.bridge.VKLoginBridge;
import com.lormebex.sdk.constant.ArgumentKeys;
import com.lormebex.sdk.passport.BaseAccessToken.CacheType;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.fb.FacebookLogin;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.passport.google.GoogleLogin;
import com.lormebex.sdk.passport.line.LineAccessToken;
import com.lormebex.sdk.passport.line.LineLogin;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.PasswordEncoder;
import com.vk.sdk.VKAccessToken;

import java.util.Date;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Desc 用于处理登录逻辑
 */

public class PassportManager {
    private static final String TAG = "Passport";
    /**
     * Shared by every call and replaced on each getInstance; it must be set before the first
     * construction because field initializers and the constructor read it.
     */
    private static Activity currentActivity;
    /**
     * Built lazily by getInstance, so the enable flags are read only once; turning a provider on
     * later does not create its helper.
     */
    private static PassportManager instance = null;
    /**
     * Each provider helper stays null when its setting is off, and every method that uses one
     * checks for null first and then does nothing, without calling the callback.
     */
    private VKLoginBridge vkLogin;
    private FacebookLogin facebookLogin;
    private GoogleLogin googleLogin;
    private LineLogin lineLogin;
    /**
     * Initialized from currentActivity's main looper, which works only because getInstance assigns
     * currentActivity before calling the constructor.
     */
    private Handler mainHandler = new Handler(currentActivity.getMainLooper());
    //登录开始时间
    private long loginStartTime;

    /**
     * Requires getInstance to have run first, since it reads the static instance directly; when VK
     * is disabled it does nothing.
     */
    public static void cancelAutoLogin() {
        if (instance.vkLogin != null) {
            instance.vkLogin.interruptAutoLogin(true);//停止自动登录
        }
    }

    /**
     * Each call swaps in the new activity and refreshes the VK bridge's context; the Facebook,
     * Google and Line helpers keep the activity they were built with.
     */
    public static PassportManager getInstance(Activity current) {
        currentActivity = current;
        Logger.debug(TAG, "activity=" + current);
        if (instance == null) {
            instance = new PassportManager();
        }
        if (instance.vkLogin != null) {
            //刷新Activity
            instance.vkLogin.refreshContext(currentActivity);
        }
        return instance;
    }

    /**
     * Reads currentActivity, so it must only run from getInstance after that field is set.
     */
    private PassportManager() {
        if (GumpSDK.getSettings().isFbEnable()) {
            facebookLogin = new FacebookLogin(currentActivity);
        }
        if (GumpSDK.getSettings().isVkEnable()) {
            // The VK bridge is loaded reflectively and may be null, in which case init is skipped
            // and VK stays disabled.
            vkLogin = createVkBridge();
            if (vkLogin != null) {
                vkLogin.init(currentActivity);
            }
        }
        if (GumpSDK.getSettings().isGoogleEnable()) {
            googleLogin = new GoogleLogin(currentActivity);
        }

        if (GumpSDK.getSettings().isLineEnable()) {
            lineLogin = new LineLogin(currentActivity);
        }
    }


    /**
     * Returns null when the implementation class is absent from the build or cannot be
     * instantiated, printing the stack trace instead of throwing.
     */
    private VKLoginBridge createVkBridge() {
        try {
            // 通过反射加载可选的VK实现
            Class clazz = Class.forName("com.lormebex.sdk.bridge.impl.VKLoginBridgeImpl");
            return (VKLoginBridge) clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same reflective pattern as createVkBridge, returning null when the Facebook implementation
     * class cannot be loaded or created.
     */
    private FbLoginBridge createFbBridge() {
        try {
            // 通过反射加载可选的FB实现
            Class clazz = Class.forName("com.lormebex.sdk.bridge.impl.FBLoginBridgeImpl");
            return (FbLoginBridge) clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 方法与Login关联
     */
    public void dispatchLogin(Fragment loginFragment, int loginType, LoginCallback callback) {
        // Recorded before any branch so remainingDelay measures from the moment the user chose a
        // login.
        loginStartTime = System.currentTimeMillis();
        Logger.debug(TAG, "dispatchLogin type=" + loginType);
        if (vkLogin != null) {
            // A manual login pauses VK auto-login without the hard stop that cancelAutoLogin
            // requests.
            vkLogin.interruptAutoLogin(false);
        }
        // Types 1 and 4 use the fragment's activity; other types rely on the stored
        // currentActivity. Any unlisted type, such as 2 or 9, falls to default and the callback is
        // never called.
        switch (loginType) {
            case 1:
                // GUMP登录
                verifySession(loginFragment.getActivity(), loginType, callback);
                break;
            case 4:
                // 快速登录
                quickLogin(loginFragment.getActivity(), callback);
                break;
            case 5:
            case 7:
                // FB登录
                loginWithFacebook(callback);
                break;
            case 6:
                // VK登录
                loginWithVkToken(callback);
                break;
            case 8:
                // google登录
                loginWithGoogle(callback);
                break;
            case 10:
                // line登录
                loginWithLine(callback);
                break;
            default:
                break;
        }
    }

    /**
     * 快速登录
     */
    public void quickLogin(final Activity activity, final LoginCallback callback) {
        // Reports through the callback with LOGIN_TYPE_GUMP on code 100000; any thrown error
        // becomes ERROR_NETWORK.
        ApiClient.getInstance().quickLogin().subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(LoginCallback.ERROR_NETWORK, "network error");
                }
            }

            @Override
            public void onNext(ApiResponse resp) {
                handleResponse(resp);
            }

            public void handleResponse(ApiResponse resp) {
                Logger.error(TAG, "quickLogin resp:" + resp);
                if (resp.getCode() == 100000) {
                    // Unlike loginWithPassword, this path saves neither the user id to preferences
                    // nor the session key as the current cached token; it only hands the key back
                    // inside the GumpUser.
                    GumpSDK.uid = resp.getUserId();
                    GumpPreference.getInstance(activity).setAccountType(LoginCallback.LOGIN_TYPE_GUMP);
                    GumpPreference.getInstance(activity).setLoginType(LoginCallback.LOGIN_TYPE_GUMP);
                    GumpUser user = new GumpUser();
                    user.setAccountType(4);
                    user.setSessionKey(GumpSessionKey.createFromString(resp.getSessionKey()));
                    user.setUid(resp.getUserId());
                    if (callback != null) {
                        callback.onActionSucced(LoginCallback.LOGIN_TYPE_GUMP, user);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(LoginCallback.ERROR_GENERAL, "quick login respose error");
                    }
                }
            }
        });
    }

    /**
     * 验证SessionKey是否有效
     */
    private void verifySession(final Activity activity, final int accountMode, final LoginCallback callback) {
        // With no cached session the method fails at once with ERROR_GENERAL and sends no request.
        final GumpSessionKey currentGumpSession = (GumpSessionKey) GumpSessionKey.getCurrentAccessToken(CacheType.GUMP_SESSION);
        if (currentGumpSession == null) {
            if (callback != null) {
                callback.onError(LoginCallback.ERROR_GENERAL, "session is not exists");
            }
            return;
        }

        // The user id comes from preferences, as written by a previous password login, and is sent
        // alongside the cached token.
        final String userId = GumpPreference.getInstance(activity).getUserId();
        Map<String, Object> requestData = ApiClient.getInstance().createParams();
        requestData.put("sessionKey", currentGumpSession.token);
        requestData.put("userId", userId);
        ApiClient.getInstance().verifySession(requestData).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.showDebug(activity, "服务器无返回数据！！");
                if (callback != null) {
                    callback.onError(LoginCallback.ERROR_NETWORK, "network error");
                }
            }

            @Override
            public void onNext(ApiResponse apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse resp) {
                if (resp.getCode() == 100000) {
                    // The server's expiresIn is in seconds; the success branch below requires it
                    // to be positive.
                    long validSeconds = resp.getExpiresIn();
                    // A success code with expiresIn of zero or less means the session has run out.
                    if (validSeconds > 0) {
                        // 延长 SessionKey 的过期时间
                        GumpSDK.uid = userId;
                        // Reuses the old token string and recomputes expiry from now: validSeconds
                        // of 7200 gives 7,200,000 ms ahead. The multiplication is done in long
                        // because validSeconds is long.
                        GumpSessionKey newSession = new GumpSessionKey(currentGumpSession.token, new Date(new Date().getTime() + validSeconds * 1000));
                        GumpSessionKey.setCurrentAccessToken(newSession);
                        GumpUser user = new GumpUser();
                        user.setUid(userId);
                        user.setSessionKey(newSession);
                        // The caller's login type (1, 5, 6, 8 or 10) becomes the user's account
                        // type, while the callback type is always LOGIN_TYPE_GUMP.
                        user.setAccountType(accountMode);
                        if (callback != null) {
                            callback.onActionSucced(LoginCallback.LOGIN_TYPE_GUMP, user);
                        }
                    } else if (callback != null) {
                        callback.onError(LoginCallback.ERROR_SESSION_EXPIRED, "SessionKey has expired ");
                    }
                } else if (resp.getCode() == 100015 || resp.getCode() == 100016) {
                    //sessionkey已过期
                    if (callback != null) {
                        // Server codes 100015 and 100016 both mean the session ran out, and map to
                        // the same ERROR_SESSION_EXPIRED as a zero expiresIn.
                        callback.onError(LoginCallback.ERROR_SESSION_EXPIRED, "SessionKey has expired ");
                    }
                } else {
                    Logger.showDebug(activity, "response:" + resp);
                    if (callback != null) {
                        callback.onError(LoginCallback.ERROR_GENERAL, "verify session response has error");
                    }
                }
            }
        });
    }

    /**
     * 使用密码登录／注册
     */
    public void loginWithPassword(final Activity activity, final String username, String password, final LoginCallback callback) {
        // The password is encoded with PasswordEncoder before it enters the request map, so the
        // raw value is never sent.
        Map<String, Object> requestData = ApiClient.getInstance().createParams();
        requestData.put(ArgumentKeys.USERNAME, username);
        requestData.put(ArgumentKeys.PASSWORD, PasswordEncoder.encode(password));
        ApiClient.getInstance().login(requestData).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(LoginCallback.ERROR_NETWORK, "network error");
                }
            }

            @Override
            public void onNext(ApiResponse resp) {
                handleResponse(resp);
            }

            public void handleResponse(ApiResponse resp) {
                if (resp.getCode() == 100000) {
                    // Preferences are written before the token cache and callback, so the stored
                    // user id that verifySession and logout read later already exists when the
                    // caller is notified.
                    GumpPreference.getInstance(activity).setLoginType(1);
                    GumpPreference.getInstance(activity).setAccountType(1);
                    GumpPreference.getInstance(activity).setUsername(username);
                    GumpPreference.getInstance(activity).setUserId(resp.getUserId());
                    GumpPreference.getInstance(activity).setLastUsername(username);
                    GumpSessionKey key = GumpSessionKey.createFromString(resp.getSessionKey());
                    // Stores the new key as the current GUMP session, which hasValidSession and
                    // the provider login methods check on later calls.
                    GumpSessionKey.setCurrentAccessToken(key);
                    GumpSDK.uid = resp.getUserId();
                    if (callback != null) {
                        GumpUser user = new GumpUser();
                        user.setUid(resp.getUserId());
                        user.setSessionKey(key);
                        user.setAccountType(1);
                        callback.onActionSucced(LoginCallback.LOGIN_TYPE_GUMP, user);
                    }
                } else if (resp.getCode() == 100010) {
                    if (callback != null) {
                        callback.onError(LoginCallback.ERROR_PASSWORD_INVALID, "password is invilad");
                    }
                } else if (resp.getCode() == 100012) {
                    if (callback != null) {
                        callback.onError(LoginCallback.ERROR_USER_NOT_EXISTS, "user is not exists");
                    }
                } else {
                    if (callback != null) {
                        callback.onError(LoginCallback.ERROR_GENERAL, "login response error");
                    }
                    Logger.showDebug(activity, "response:" + resp);
                }
            }
        });
    }

    /**
     * 修改密码
     */
    public void modifyPassword(final Activity activity, final String username, String oldPassword, String newPassword, final LoginCallback callback) {
        // Both old and new passwords are encoded here, unlike resetPassword, which expects its
        // caller to pass an already encoded value.
        ApiClient.getInstance().modifyPassword(username, PasswordEncoder.encode(oldPassword), PasswordEncoder.encode(newPassword))
                .subscribe(new Subscriber<SimpleApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(LoginCallback.ERROR_NETWORK, "network has error");
                        }
                    }

                    @Override
                    public void onNext(SimpleApiResponse resp) {
                        handleResponse(resp);
                    }

                    public void handleResponse(SimpleApiResponse resp) {
                        switch (resp.getCode()) {
                            case 100000:
                                if (callback != null) {
                                    // Success reports LOGIN_TYPE_ACCOUNT with a null user, since
                                    // no session changes.
                                    callback.onActionSucced(LoginCallback.LOGIN_TYPE_ACCOUNT, null);
                                }
                                break;
                            case 100010:
                                if (callback != null) {
                                    callback.onError(LoginCallback.ERROR_PASSWORD_INVALID, "password is invalid");
                                }
                                break;
                            case 100012:
                                if (callback != null) {
                                    callback.onError(LoginCallback.ERROR_USER_NOT_EXISTS, "user is not exists");
                                }
                                break;
                            default:
                                if (callback != null) {
                                    callback.onError(LoginCallback.ERROR_GENERAL, "modpass response has error");
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * The password is forwarded unchanged, so callers must encode it first; the activity argument
     * is not read.
     */
    public void resetPassword(final Activity activity, String username, String encodedPassword, final LoginCallback callback) {
        ApiClient.getInstance().resetPassword(username, encodedPassword)
                .subscribe(new Subscriber<SimpleApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(LoginCallback.ERROR_NETWORK, "network has error");
                        }
                    }

                    @Override
                    public void onNext(SimpleApiResponse resp) {
                        handleResponse(resp);
                    }

                    public void handleResponse(SimpleApiResponse resp) {
                        // A null response ends the call without notifying the callback.
                        if (resp != null) {
                            if (resp.getCode() == 100000) {
                                if (callback != null) {
                                    callback.onActionSucced(LoginCallback.LOGIN_TYPE_RESET_PASSWORD, null);
                                }
                            } else if (resp.getCode() == 100012) {
                                if (callback != null) {
                                    callback.onError(LoginCallback.ERROR_USER_NOT_EXISTS, "user is not exists");
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(LoginCallback.ERROR_GENERAL, "reset password response has error");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 登录 VK
     */
    public void loginWithVk(Fragment currentFragment, LoginCallback callback) {
        // Starts the interactive VK login from the fragment; the result arrives later through
        // onActivityResult.
        if (vkLogin != null) {
            vkLogin.login(currentFragment, callback);
        }
    }

    public void loginWithFacebook(LoginCallback callback) {
        // A valid GUMP session is checked with the server as type 5 instead of starting Facebook
        // again; otherwise the cached Facebook token, which may be null, goes to the Facebook
        // helper.
        if (!hasValidSession()) {
            if (facebookLogin != null) {
                facebookLogin.login((FBAccessToken) BaseAccessToken.getCurrentAccessToken(CacheType.FB_TOKEN), callback);
            }
        } else {
            verifySession(currentActivity, 5, callback);
        }
    }

    public void loginWithGoogle(LoginCallback callback) {
        // Same pattern as Facebook with account type 8 and the cached Google token.
        if (!hasValidSession()) {
            if (googleLogin != null) {
                googleLogin.login((GoogleAccessToken) BaseAccessToken.getCurrentAccessToken(CacheType.GOOGLE_TOKEN), callback);
            }
        } else {
            verifySession(currentActivity, 8, callback);
        }
    }

    public void loginWithVkToken(LoginCallback callback) {
        // Same pattern with account type 6, but the token comes from the VK SDK's own current
        // token rather than the BaseAccessToken cache.
        if (!hasValidSession()) {
            if (vkLogin != null) {
                vkLogin.loginWithToken(VKAccessToken.currentToken(), callback);
            }
        } else {
            verifySession(currentActivity, 6, callback);
        }
    }

    public void loginWithLine(LoginCallback callback) {
        // Same pattern with account type 10 and the cached Line token.
        if (!hasValidSession()) {
            if (lineLogin != null) {
                lineLogin.login((LineAccessToken) BaseAccessToken.getCurrentAccessToken(CacheType.LINE_TOKEN), callback);
            }
        } else {
            verifySession(currentActivity, 10, callback);
        }
    }

    /**
     * Without a cached session, logout reports success immediately and sends no request.
     */
    public void logout(final LoginCallback callback) {
        final String userId = GumpPreference.getInstance(currentActivity).getUserId();
        GumpSessionKey existsToken = (GumpSessionKey) GumpSessionKey.getCurrentAccessToken(CacheType.GUMP_SESSION);
        if (existsToken == null) {
            if (callback != null) {
                callback.onActionSucced(LoginCallback.LOGIN_TYPE_LOGOUT, null);
            }
            return;
        }

        String token = existsToken.token;
        // The request runs on an IO thread and callbacks are delivered on the Android main thread.
        ApiClient.getInstance().logout(userId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        // On a normal stream onNext has already cleared the token by the time
                        // completion reports success.
                        if (callback != null) {
                            callback.onActionSucced(LoginCallback.LOGIN_TYPE_LOGOUT, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //无论成功或失败，都将SessionKey过期
                        GumpSessionKey.setCurrentAccessToken(new EmptyAccessToken(CacheType.GUMP_SESSION));
                        if (callback != null) {
                            callback.onActionSucced(LoginCallback.LOGIN_TYPE_LOGOUT, null);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        handleResponse(responseBody);
                    }

                    // Replacing the token with an EmptyAccessToken, rather than removing it, is
                    // what later session checks see as logged out.
                    public void handleResponse(ResponseBody body) {
                        //无论成功或失败，都将SessionKey过期
                        GumpSessionKey.setCurrentAccessToken(new EmptyAccessToken(CacheType.GUMP_SESSION));
                    }
                });
    }

    /**
     * vk登录走的接口
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when VK is disabled; otherwise the bridge decides whether this activity
        // result belongs to its login flow.
        return (vkLogin != null) ? vkLogin.handleActivityResult(requestCode, resultCode, data) : false;
    }

    /**
     * 获取剩余的延时时间
     */
    private long remainingDelay() {
        // Counts down a 3000 ms window from loginStartTime: after 1200 ms it returns 1800, and
        // after 4000 ms the negative value is clamped to 0.
        long remainingDelay = 3000 - (System.currentTimeMillis() - loginStartTime);
        return (remainingDelay >= 0) ? remainingDelay : 0;
    }

    /**
     * 判断SessonKey是否有效
     */
    private boolean hasValidSession() {
        GumpSessionKey session = (GumpSessionKey) GumpSessionKey.getCurrentAccessToken(CacheType.GUMP_SESSION);
        // A null session or one past its expiry counts as invalid, sending provider logins to
        // their own flow.
        return (session != null && !session.isExpired());
    }

    //是否登录了FaceBook,且未过期
    public boolean isFbLoggedIn() {
        // Each check reads the token cache twice, once for null and once for expiry.
        return (BaseAccessToken.getCurrentAccessToken(CacheType.FB_TOKEN) != null
                && !BaseAccessToken.getCurrentAccessToken(CacheType.FB_TOKEN).isExpired());
    }

    //是否登录了google,且未过期
    public boolean isGoogleLoggedIn() {
        return (BaseAccessToken.getCurrentAccessToken(CacheType.GOOGLE_TOKEN) != null
                && !BaseAccessToken.getCurrentAccessToken(CacheType.GOOGLE_TOKEN).isExpired());
    }

    //是否登录了line,且未过期
    public boolean isLineLoggedIn() {
        return (BaseAccessToken.getCurrentAccessToken(CacheType.LINE_TOKEN) != null
                && !BaseAccessToken.getCurrentAccessToken(CacheType.LINE_TOKEN).isExpired());
    }

    //是否登录了Vk,且未过期
    public boolean isVkLoggedIn() {
        // Reads the VK SDK's current token directly, unlike the other providers, which use the
        // BaseAccessToken cache.
        VKAccessToken currentToken = VKAccessToken.currentToken();
        return (currentToken != null
                && !currentToken.isExpired());
    }
}
