/*
 * Signs in with a Facebook token as platform "facebook" and account type 5, taking the user id
 * from the token; a null token fails as expired.
 */
package com.lormebex.sdk.passport.fb;

import android.app.Activity;

import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.ThirdPartyLogin;

public class FacebookLogin extends ThirdPartyLogin {
    public FacebookLogin(Activity activity) {
        super(activity, "facebook", 5);
    }

    public void login(FBAccessToken accessToken, LoginCallback callback) {
        login(accessToken, accessToken == null ? null : accessToken.userId, callback);
    }
}
