/*
 * Runs the sample GameActivity under Robolectric against an AccountServer built with (0, 3600).
 * The Intent that GameActivity starts is reused to build two LoginActivity screens: the first
 * signs up, the second signs in by typing only the password. The server is stopped in finally, so
 * a failed step does not leave it running.
 */
package com.lormebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ui.LoginActivity;
import com.lormebex.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AccountServer;

/**
 * Runs the example: starts the stand-in account server on 127.0.0.1, opens GameActivity, then
 * signs up and signs in on the SDK's screens by typing and clicking.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private LoginActivity login;

    @Test
    public void run() throws Exception {
        AccountServer server = new AccountServer(0, 3600);
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class,
                    new Intent().putExtra(GameActivity.EXTRA_SERVER_URL, server.getUrl())).setup().get();
            // Robolectric records the Intent passed to startActivity but does not launch it, so
            // the test builds LoginActivity from that Intent itself.
            Intent opened = shadowOf(game).getNextStartedActivity();

            login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
            click("gump_reg");
            type("username", "player@example.com");
            type("pwd", "secret1");
            type("confirm_pwd", "secret1");
            click("signup");
            waitForFinish();

            login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
            type("pwd", "secret1");
            click("gump_login");
            waitForFinish();
        } finally {
            server.stop();
        }
    }

    private void type(String id, String text) {
        ((TextView) login.findViewById(ResourceUtil.getId(login, id))).setText(text);
    }

    private void click(String id) {
        login.findViewById(ResourceUtil.getId(login, id)).performClick();
        // Idling the main looper runs the work the click posted before the next step types or
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForFinish() throws InterruptedException {
        // Polls up to 1000 rounds of 10 ms, about 10 seconds, and idles the looper each round so
        // the server's answer reaches the screen. It does not fail on timeout; it only prints the
        // final state.
        for (int i = 0; i < 1000 && !login.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Sign-in screen closed: " + login.isFinishing() + ", uid " + GumpSDK.uid);
    }
}
