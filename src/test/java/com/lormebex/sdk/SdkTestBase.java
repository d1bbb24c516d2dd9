/*
 * Base class for the SDK's Robolectric tests. startServer runs before each test, and subclasses
 * override thirdSupportSpec to change the second GumpSettings argument. The login listener writes
 * into loggedIn, which tests reset and then wait on. Helpers find views by resource name, type
 * text, click and then idle the main looper. await polls a condition while driving that looper,
 * because answers from the server are delivered there.
 */
package com.lormebex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.lormebex.sdk.api.ApiClient;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.passport.BaseAccessToken;
import com.lormebex.sdk.passport.BaseAccessToken.CacheType;
import com.lormebex.sdk.passport.EmptyAccessToken;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.ui.LoginActivity;
import com.lormebex.sdk.util.PasswordEncoder;
import com.lormebex.sdk.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.AccountServer;

/**
 * Starts the stand-in account server, points the SDK at it and clears the SDK's static state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AccountServer server;
    protected GumpUser loggedIn;

    /**
     * The default 0 matches the settings GameActivity uses. ThirdPartyLoginTest returns 27
     * instead.
     */
    protected int thirdSupportSpec() {
        return 0;
    }

    @Before
    public void startServer() throws Exception {
        server = new AccountServer(0, 3600);
        GumpSDK.setSettings(new GumpSettings(server.getUrl(), thirdSupportSpec(), false));
        // Every login the SDK reports lands in loggedIn. Tests set it to null before a login they
        // need to wait for.
        GumpSDK.loginListener = user -> loggedIn = user;
        GumpSDK.uid = null;
        // PassportManager keeps its instance in a private static field. Clearing it by reflection
        // makes the next getInstance build a new one instead of reusing an earlier test's.
        Field instance = PassportManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // An EmptyAccessToken for each CacheType means no session or provider token from an
        // earlier test is current.
        for (CacheType type : CacheType.values()) {
            BaseAccessToken.setCurrentAccessToken(new EmptyAccessToken(type));
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Runs the main looper until done holds, as the app's answers arrive there. */
    protected static void await(BooleanSupplier done) {
        // Waits at most 10 seconds. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling then sleeping gives background work time to post its result to the looper
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends android.view.View> T view(Activity activity, String id) {
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static String string(Activity activity, String name) {
        return ResourceUtil.getString(activity, name);
    }

    protected void register(String username, String password) {
        // A one-element array, because the lambda may only capture effectively final variables. 0
        // means no answer yet, so any response code ends the wait, including a code for a name
        // that is already taken.
        final int[] code = {0};
        ApiClient.getInstance().register(username, PasswordEncoder.encode(password)).subscribe(response -> code[0] = response.getCode());
        await(() -> code[0] != 0);
    }

    /** Records what a LoginCallback was told. */
    protected static class Result implements LoginCallback {
        public Integer type;
        public Integer error;
        public Object user;

        @Override
        public void onActionSucced(int type, Object user) {
            this.type = type;
            this.user = user;
        }

        @Override
        public void onError(int errorType, String errorInfo) {
            error = errorType;
        }

        /**
         * True once either callback has run. The tests await this before reading type or error.
         */
        public boolean done() {
            return type != null || error != null;
        }
    }
}
