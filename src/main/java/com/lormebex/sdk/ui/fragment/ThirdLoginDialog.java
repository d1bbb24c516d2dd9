/*
 * Base of the provider sign-in dialogs. A subclass supplies the ProviderSignIn, builds its own
 * token type and picks the PassportManager login call. The dialog shows a loading spinner while it
 * starts the provider's activity, turns the returned intent into a current token, then runs the
 * subclass login. Success notifies GumpSDK.loginListener and finishes the host activity; any
 * failure shows a login_fail toast and closes only the dialog.
 */
package com.lormebex.sdk.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.passport.BaseAccessToken;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceUtil;

import java.util.Date;

import signin.ProviderSignIn;

/**
 * Starts a provider's sign-in for a result, makes the provider token it gives current and signs
 * in to the account server with it.
 */
public abstract class ThirdLoginDialog extends DialogFragment {
    private static final String TAG = "ThirdLoginDialog";
    private static final int REQUEST_SIGN_IN = 0x6701;
    private final ProviderSignIn signIn;

    protected ThirdLoginDialog(ProviderSignIn signIn) {
        this.signIn = signIn;
    }

    protected abstract BaseAccessToken createToken(String token, String userId, Date expires);

    protected abstract void login(PassportManager passportManager, LoginCallback callback);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation starts sign-in, so a recreation, such as on rotation, does not
        // open the provider screen a second time.
        if (savedInstanceState == null) {
            startActivityForResult(signIn.getSignInIntent(), REQUEST_SIGN_IN);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(ResourceUtil.getString(getActivity(), "loading"));
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        // A cancelled result, a missing intent and an intent with no token all take the same fail
        // path.
        if (resultCode != Activity.RESULT_OK || data == null || ProviderSignIn.getToken(data) == null) {
            fail("sign-in cancelled");
            return;
        }
        // The token must be current before login runs, because the subclass login call receives no
        // token argument.
        BaseAccessToken.setCurrentAccessToken(createToken(ProviderSignIn.getToken(data),
                ProviderSignIn.getUserId(data), ProviderSignIn.getExpires(data)));
        login(PassportManager.getInstance(getActivity()), new LoginCallback() {
            @Override
            public void onActionSucced(int action, Object data) {
                if (GumpSDK.loginListener != null) {
                    GumpSDK.loginListener.onLoginSuccess((GumpUser) data);
                }
                // dismissAllowingStateLoss can run even after the host's state has been saved,
                // where a plain dismiss would throw.
                dismissAllowingStateLoss();
                // The fragment may already be detached when the callback arrives, which leaves
                // getActivity null.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                fail(errorMsg);
            }
        });
    }

    private void fail(String errorMsg) {
        Logger.debug(TAG, errorMsg);
        if (getActivity() != null) {
            Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "login_fail"), Toast.LENGTH_SHORT).show();
        }
        dismissAllowingStateLoss();
    }
}
