/*
 * LINE form of ThirdLoginDialog: LineSignIn supplies the sign-in intent, and its result becomes
 * the current LineAccessToken. The sign-in is then handed to PassportManager.loginWithLine with
 * the dialog's callback.
 */
package com.lormebex.sdk.ui.fragment;

import com.lormebex.sdk.passport.BaseAccessToken;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.passport.line.LineAccessToken;

import java.util.Date;

import signin.LineSignIn;

public class LineLoginDialog extends ThirdLoginDialog {
    public LineLoginDialog() {
        super(new LineSignIn());
    }

    @Override
    protected BaseAccessToken createToken(String token, String userId, Date expires) {
        return new LineAccessToken(token, userId, expires);
    }

    @Override
    protected void login(PassportManager passportManager, LoginCallback callback) {
        passportManager.loginWithLine(callback);
    }
}
