package com.lormebex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.GumpSettings;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.ui.LoginActivity;

/**
 * A game's activity: it hands the SDK its settings and login listener, then opens the sign-in.
 */
public class GameActivity extends Activity {
    /**
     * Extra that carries the account server URL. Without it, the SDK is given null.
     */
    public static final String EXTRA_SERVER_URL = "server_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The settings and the listener are set before LoginActivity starts, because the sign-in
        // screen reads them when it is created.
        super.onCreate(savedInstanceState);
        // Email sign-in only: no third-party platform flags.
        GumpSDK.setSettings(new GumpSettings(getIntent().getStringExtra(EXTRA_SERVER_URL), 0, false));
        GumpSDK.loginListener = new GumpSDK.LoginListener() {
            @Override
            public void onLoginSuccess(GumpUser user) {
                System.out.println("Signed in: " + user);
            }
        };
        startActivity(new Intent(this, LoginActivity.class));
    }
}
