/*
 * Google form of ThirdLoginDialog: GoogleSignIn supplies the sign-in intent, and its result
 * becomes the current GoogleAccessToken. The sign-in is then handed to
 * PassportManager.loginWithGoogle with the dialog's callback.
 */
package com.lormebex.sdk.ui.fragment;

import com.lormebex.sdk.passport.BaseAccessToken;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.passport.google.GoogleAccessToken;

import java.util.Date;

import signin.GoogleSignIn;

public class GoogleLoginDialog extends ThirdLoginDialog {
    public GoogleLoginDialog() {
        super(new GoogleSignIn());
    }

    @Override
    protected BaseAccessToken createToken(String token, String userId, Date expires) {
        return new GoogleAccessToken(token, userId, expires);
    }

    @Override
    protected void login(PassportManager passportManager, LoginCallback callback) {
        passportManager.loginWithGoogle(callback);
    }
}
