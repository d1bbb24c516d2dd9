/*
 * Contract for the VK login path: set up and refresh with an Activity, log in from a Fragment or
 * with an existing VK access token, report through a LoginCallback, and take activity results
 * back.
 */
package com.lormebex.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lormebex.sdk.passport.LoginCallback;
import com.vk.sdk.VKAccessToken;

public interface VKLoginBridge {
    void init(Activity context);
    void refreshContext(Activity context);
    void login(Fragment fragment, LoginCallback callback);
    void loginWithToken(VKAccessToken accessToken,final LoginCallback callback);
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    void interruptAutoLogin(boolean interruptAutoLogin);

}
