/*
 * Signs in with a Google token as platform "google" and account type 8, taking the user id from
 * the token; a null token fails as expired.
 */
package com.lormebex.sdk.passport.google;

import android.app.Activity;

import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.ThirdPartyLogin;

public class GoogleLogin extends ThirdPartyLogin {
    public GoogleLogin(Activity activity) {
        super(activity, "google", 8);
    }

    public void login(GoogleAccessToken accessToken, LoginCallback callback) {
        login(accessToken, accessToken == null ? null : accessToken.userId, callback);
    }
}
