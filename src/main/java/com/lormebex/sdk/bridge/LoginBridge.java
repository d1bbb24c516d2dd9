/*
 * Declares the steps a login bridge offers: setup and context refresh with an Activity, starting a
 * login from a Fragment, interrupting auto-login, and handling activity results.
 */
package com.lormebex.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public interface LoginBridge {
    void init(Activity context);
    void login(Fragment fragment, boolean autoLogin);
    void interruptAutoLogin(boolean interruptAutoLogin);
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    void refreshContext(Activity context);

}
