/*
 * Inflates activity_login and puts a SignInFragment in login_root only on a fresh start. After a
 * recreation, the check keeps the restored screen instead of replacing it with a new sign-in
 * screen.
 */
package com.lormebex.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.lormebex.sdk.ui.fragment.SignInFragment;
import com.lormebex.sdk.util.ResourceUtil;

/**
 * Hosts the account screens in its container login_root, starting with sign-in.
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_login"));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(ResourceUtil.getId(this, "login_root"), new SignInFragment()).commit();
        }
    }
}
