/*
 * Facebook form of ThirdLoginDialog: FacebookSignIn supplies the sign-in intent, and its result
 * becomes the current FBAccessToken. The sign-in is then handed to
 * PassportManager.loginWithFacebook with the dialog's callback.
 */
package com.lormebex.sdk.ui.fragment;

import com.lormebex.sdk.passport.BaseAccessToken;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.passport.fb.FBAccessToken;

import java.util.Date;

import signin.FacebookSignIn;

public class FacebookLoginDialog extends ThirdLoginDialog {
    public FacebookLoginDialog() {
        super(new FacebookSignIn());
    }

    @Override
    protected BaseAccessToken createToken(String token, String userId, Date expires) {
        return new FBAccessToken(token, userId, expires);
    }

    @Override
    protected void login(PassportManager passportManager, LoginCallback callback) {
        passportManager.loginWithFacebook(callback);
    }
}
