/*
 * Logs users in with VK and exchanges the VK token for an SDK session. init prepares VKSdk's
 * static state, login starts the VK flow from a Fragment, and handleActivityResult receives VK's
 * answer and passes the token to checkVKLogin; loginWithToken reaches the same step directly with
 * a saved token. checkVKLogin asks ApiClient to verify the token, then stores the account in
 * GumpPreference, sets the current GumpSessionKey and GumpSDK.uid, and reports to the
 * LoginCallback. refreshContext must supply an Activity before a verification succeeds, because
 * the preference writes use that context.
 */
package com.lormebex.sdk.bridge.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.api.ApiClient;
import com.lormebex.sdk.api.ApiResponse;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bridge.VKLoginBridge;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.passport.GumpSessionKey;
import com.lormebex.sdk.passport.LoginCallback;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.lang.reflect.Field;

import rx.Subscriber;

public class VKLoginBridgeImpl implements VKLoginBridge {
    private static final String  TAG="VKLoginBridgeImpl";
    private Activity context;
    /**
     * Set by login and read when VK's activity result arrives; loginWithToken uses its own
     * argument instead of this field.
     */
    private LoginCallback callback;
    private boolean interruptAutoLogin=false;

    /**
     * True from the start of a server verification until it completes or fails;
     * handleActivityResult drops any VK result that arrives in that window.
     */
    private boolean isProcessing=false;
    @Override
    public void init(Activity context) {
        // Set VKSdk's private static fields through reflection
        try {
            Field field = VKSdk.class.getDeclaredField("sCurrentAppId");
            field.setAccessible(true);
            // For a static field the object passed to set is ignored, so VKSdk.class here only
            // fills the argument.
            field.set(VKSdk.class, GumpSDK.vkAppId);
            field = VKSdk.class.getDeclaredField("sCurrentApiVersion");
            field.setAccessible(true);
            field.set(VKSdk.class, "5.21");
            // Reset the login state
            field = VKSdk.class.getDeclaredField("sCurrentLoginState");
            field.setAccessible(true);
            field.set(VKSdk.class, VKSdk.LoginState.Unknown);
            // Runs only if every reflective write succeeded; any of the caught exceptions skips
            // it, and init returns with the stack trace printed.
            VKSdk.wakeUpSession(context.getApplicationContext());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshContext(Activity context) {
        // Replaces the Activity used for the preference writes in checkVKLogin; call it again
        // whenever the hosting Activity changes.
        this.context=context;
    }

    @Override
    public void login(Fragment fragment, LoginCallback callback) {
        this.callback=callback;
        // The callback is saved first so the result that later arrives through
        // handleActivityResult reports to it; the strings are the VK permission scopes requested.
        VKSdk.login(fragment, "nohttps", "friends", "wall", "photos","messages","docs");
    }

    @Override
    public void loginWithToken(VKAccessToken accessToken, LoginCallback callback) {
        // A null or expired token never reaches the server and the callback gets
        // ERROR_TOKEN_EXPIRED, so callback must be non-null on that path.
        if(null!=accessToken&&!accessToken.isExpired()){
            String vkToken=accessToken.accessToken;
            String vkUid=accessToken.userId;
            checkVKLogin(vkToken,vkUid,callback);
        }
        else {
            callback.onError(LoginCallback.ERROR_TOKEN_EXPIRED,"VK token is expired");
        }

    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

       // Returns VKSdk's own result unchanged, so the caller learns whether VKSdk consumed this
       // request code; the callback below runs only for VK's results.
       return  VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken token) {
                String  vkToken=token.accessToken;
                String  vkUid=token.userId;

                // Prevents a second upload while checkVKLogin's request is still open; the
                // duplicate token is logged and discarded.
                if(isProcessing){
                    Logger.debug(TAG,"VK login result is being uploaded.The task is duplicated.");
                    return;
                }
                checkVKLogin(vkToken,vkUid,callback);

            }
            @Override
            public void onError(VKError error) {
                // callback is null if login was never called on this instance, and in that case
                // the error is only logged.
                if(callback!=null){
                    callback.onError(LoginCallback.ERROR_GENERAL,error.errorMessage);
                }
                Logger.error(TAG, "Vk login error:"+error.errorMessage);
            }
        });
    }



    private void checkVKLogin(final String vkToken, final String vkUid, final LoginCallback callback){
        // Set before subscribing, so a VK result arriving during the request is rejected by
        // handleActivityResult.
        isProcessing=true;
        ApiClient.getInstance().verifyVkToken(vkToken,vkUid)
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // Clears the guard after onNext has run, so the next VK result is accepted
                        // again.
                        isProcessing=false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isProcessing=false;
                        // A failed request also signs out of VK, so no VK session remains for a
                        // login the server never confirmed.
                        VKSdk.logout();
                        if(callback!=null){
                            callback.onError(LoginCallback.ERROR_NETWORK,e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        // Only a non-null response with code 100000 counts as success; any other
                        // code, or a null response, takes the logout branch below.
                        if(response!=null&&response.getCode()==100000){
                            // Writes the same value 6 to account type, login type and the returned
                            // GumpUser; context must be the Activity set by refreshContext.
                            GumpPreference.getInstance(context).setAccountType(6);
                            GumpPreference.getInstance(context).setLoginType(6);
                            GumpPreference.getInstance(context).setUsername(response.getAccount()) ;
                            GumpPreference.getInstance(context).setUserId(response.getUserId());
                            // The session string from the server becomes the current
                            // GumpSessionKey and is also carried by the GumpUser handed to the
                            // callback.
                            GumpSessionKey  gumpSessionKey= GumpSessionKey.createFromString(response.getSessionKey());
                            GumpSessionKey.setCurrentAccessToken(gumpSessionKey);
                            GumpSDK.uid=response.getUserId();
                            GumpUser gumpUser=new GumpUser();
                            gumpUser.setAccountType(6);
                            gumpUser.setSessionKey(gumpSessionKey);
                            gumpUser.setUid(response.getUserId());
                            if(callback!=null){
                                callback.onActionSucced(LoginCallback.LOGIN_TYPE_GUMP,gumpUser);
                            }
                        }else {
                            // Logs out of VK as onError does, but reports ERROR_GENERAL instead of
                            // ERROR_NETWORK.
                            VKSdk.logout();
                            if(callback!=null){
                                callback.onError(LoginCallback.ERROR_GENERAL,"response error");
                            }
                        }

                    }
                });
    }


    @Override
    public void interruptAutoLogin(boolean interruptAutoLogin) {
        this.interruptAutoLogin = interruptAutoLogin;
    }

}
