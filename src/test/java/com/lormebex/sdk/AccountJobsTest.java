/*
 * Drives LoginActivity through its widgets, found by resource name: email sign-in, guest play,
 * sign-up, the user name history and session resume. Most tests first register users directly
 * through ApiClient. They then click and use await until loggedIn is set or tv_error shows text.
 * Errors are compared with the named string resources, not literal text, so the tests keep passing
 * if that wording changes.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.ui.LoginActivity;
import com.lormebex.sdk.ui.fragment.SignInFragment;
import com.lormebex.sdk.ui.fragment.SignUpFragment;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import server.AccountServer;

public class AccountJobsTest extends SdkTestBase {

    /**
     * Fills the form and clicks. It does not wait; each caller awaits loggedIn or the error text
     * itself.
     */
    private void signIn(LoginActivity activity, String username, String password) {
        type(activity, "username", username);
        type(activity, "pwd", password);
        click(activity, "gump_login");
    }

    @Test
    public void signInWithEmailAndPassword() {
        // The account is created through the API, not the sign-up screen, so this test exercises
        // only the sign-in form.
        register("ann@example.com", "secret1");
        LoginActivity activity = openLogin();
        signIn(activity, "ann@example.com", "secret1");
        await(() -> loggedIn != null);
        assertNotNull(loggedIn.getUid());
        assertNotNull(loggedIn.getSessionKey().token);
        // The SDK's static uid must match the user handed to the login listener.
        assertEquals(loggedIn.getUid(), GumpSDK.uid);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInShowsInputAndServerErrors() {
        register("ann@example.com", "secret1");
        LoginActivity activity = openLogin();
        // Each row is a user name, a password and the name of the string tv_error must then show.
        // One activity serves all rows. The await on non-empty text works only because typing into
        // a field clears the previous error, which the check after the loop confirms.
        String[][] cases = {
                {"ann", "secret1", "illegal_uname_tip"},
                {"ann.example.com", "secret1", "invalid_email"},
                {"ann@example.com", "short", "illegal_pwd_tip"},
                {"ann@example.com", "wrongpass", "illegal_pwd_invalid"},
                {"bob@example.com", "secret1", "illegal_user_not_exist"}};
        for (String[] c : cases) {
            signIn(activity, c[0], c[1]);
            await(() -> !text(activity, "tv_error").isEmpty());
            assertEquals(string(activity, c[2]), text(activity, "tv_error"));
        }
        type(activity, "pwd", "x");
        assertEquals("", text(activity, "tv_error"));
        // No row may reach the listener or close the screen.
        assertNull(loggedIn);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void quickLoginGivesAGuestUser() {
        LoginActivity activity = openLogin();
        // The play button needs no typed name or password, yet a user with a uid must come back.
        click(activity, "play");
        await(() -> loggedIn != null);
        assertNotNull(loggedIn.getUid());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultsAfterRotationAreKept() {
        register("ann@example.com", "secret1");
        // debugMode is static, so the finally turns it off again before later tests run.
        Logger.debugMode = true;
        try {
            for (String button : new String[]{"gump_login", "play"}) {
                // Reset each round so the await below waits for this round's login and not the
                // previous one.
                loggedIn = null;
                // No idle follows the click, so recreate replaces the activity while the request
                // is still pending, and its answer arrives after that.
                ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
                type(controller.get(), "username", "ann@example.com");
                type(controller.get(), "pwd", "secret1");
                view(controller.get(), button).performClick();
                controller.recreate();
                await(() -> loggedIn != null);
            }
        } finally {
            Logger.debugMode = false;
        }
        // The answer reached a screen that is gone; it must not turn into an error after it.
        assertEquals(List.of(), ShadowLog.getLogsForTag("SignInFragment"));
    }

    @Test
    public void signUpLogsInAtOnce() {
        LoginActivity activity = openLogin();
        click(activity, "gump_reg");
        // gump_reg must swap the fragment in login_root from sign-in to SignUpFragment.
        assertTrue(activity.getFragmentManager().findFragmentById(ResourceUtil.getId(activity, "login_root")) instanceof SignUpFragment);
        type(activity, "username", "cat@example.com");
        type(activity, "pwd", "secret1");
        type(activity, "confirm_pwd", "secret2");
        click(activity, "signup");
        // Asserted straight after the click, with no await, for the mismatched confirmation.
        assertEquals(string(activity, "illegal_confirm_pwd"), text(activity, "tv_error"));
        type(activity, "confirm_pwd", "secret1");
        click(activity, "signup");
        await(() -> loggedIn != null);
        assertTrue(activity.isFinishing());

        // The same name again is taken; back returns to sign-in.
        activity = openLogin();
        click(activity, "gump_reg");
        type(activity, "username", "cat@example.com");
        type(activity, "pwd", "secret1");
        type(activity, "confirm_pwd", "secret1");
        click(activity, "signup");
        // activity is reassigned above, so it is not effectively final, and the lambda needs this
        // copy.
        LoginActivity signUp = activity;
        await(() -> !text(signUp, "tv_error").isEmpty());
        assertEquals(string(activity, "illegal_user_exist"), text(activity, "tv_error"));
        click(activity, "btn_back");
        assertTrue(activity.getFragmentManager().findFragmentById(ResourceUtil.getId(activity, "login_root")) instanceof SignInFragment);
    }

    @Test
    public void historyDropDownFillsTheUserName() {
        register("ann@example.com", "secret1");
        register("bob@example.com", "secret1");
        // Three sign-ins with two names, ann then bob then ann. The drop-down must list two
        // entries with ann at index 0, so a repeated name appears once.
        for (String name : new String[]{"ann@example.com", "bob@example.com", "ann@example.com"}) {
            loggedIn = null;
            signIn(openLogin(), name, "secret1");
            await(() -> loggedIn != null);
        }
        LoginActivity activity = openLogin();
        type(activity, "username", "");
        click(activity, "drop_down");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing() && popup.isTouchable());
        ListView list = popup.getContentView().findViewById(ResourceUtil.getId(activity, "history_list"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("ann@example.com", list.getAdapter().getItem(0));
        // Picking row 1 must put bob's name in the field and close the popup.
        shadowOf(list).performItemClick(1);
        assertEquals("bob@example.com", text(activity, "username"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void sessionResumesUntilLogout() {
        LoginActivity activity = openLogin();
        PassportManager passport = PassportManager.getInstance(activity);
        SignInFragment fragment = (SignInFragment) activity.getFragmentManager().findFragmentById(ResourceUtil.getId(activity, "login_root"));
        Result none = new Result();
        // With no session stored, type 1 reports ERROR_GENERAL. It is asserted without await, so
        // the error must come back before dispatchLogin returns.
        passport.dispatchLogin(fragment, 1, none);
        assertEquals(LoginCallback.ERROR_GENERAL, (int) none.error);

        register("ann@example.com", "secret1");
        signIn(activity, "ann@example.com", "secret1");
        await(() -> loggedIn != null);
        Result resumed = new Result();
        // After a real sign-in, the same call resumes the stored session and must return the
        // listener's uid and session token.
        passport.dispatchLogin(fragment, 1, resumed);
        await(resumed::done);
        assertEquals(LoginCallback.LOGIN_TYPE_GUMP, (int) resumed.type);
        GumpUser user = (GumpUser) resumed.user;
        assertEquals(loggedIn.getUid(), user.getUid());
        assertEquals(loggedIn.getSessionKey().token, user.getSessionKey().token);

        Result logout = new Result();
        // After logout, dispatchLogin falls back to ERROR_GENERAL, the same as before any sign-in.
        passport.logout(logout);
        await(logout::done);
        assertEquals(LoginCallback.LOGIN_TYPE_LOGOUT, (int) logout.type);
        Result after = new Result();
        passport.dispatchLogin(fragment, 1, after);
        assertEquals(LoginCallback.ERROR_GENERAL, (int) after.error);
    }

    @Test
    public void expiredSessionReportsSessionExpired() throws Exception {
        // Replaces the server from startServer with one built with (0, 0). stopServer reads the
        // field, so it stops this new server.
        server.stop();
        server = new AccountServer(0, 0);
        // The settings from startServer still hold the old server's URL, so they are set again.
        GumpSDK.setSettings(new GumpSettings(server.getUrl(), 0, false));
        register("ann@example.com", "secret1");
        LoginActivity activity = openLogin();
        signIn(activity, "ann@example.com", "secret1");
        await(() -> loggedIn != null);
        Result expired = new Result();
        PassportManager.getInstance(activity).dispatchLogin((SignInFragment) activity.getFragmentManager().findFragmentById(ResourceUtil.getId(activity, "login_root")), 1, expired);
        await(expired::done);
        assertEquals(LoginCallback.ERROR_SESSION_EXPIRED, (int) expired.error);
    }
}
