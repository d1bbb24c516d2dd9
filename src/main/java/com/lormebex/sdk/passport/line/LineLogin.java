/*
 * Signs in with a LINE token as platform "line" and account type 10, taking the user id from the
 * token; a null token fails as expired.
 */
package com.lormebex.sdk.passport.line;

import android.app.Activity;

import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.ThirdPartyLogin;

public class LineLogin extends ThirdPartyLogin {
    public LineLogin(Activity activity) {
        super(activity, "line", 10);
    }

    public void login(LineAccessToken accessToken, LoginCallback callback) {
        login(accessToken, accessToken == null ? null : accessToken.userId, callback);
    }
}
