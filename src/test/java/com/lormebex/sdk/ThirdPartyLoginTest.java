/*
 * Tests sign-in through the third-party slots of LoginActivity, with settings built from 27.
 * Provider screens never run. For most slots the test answers the startActivityForResult Intent
 * itself with an Intent from providerResult. For VK it writes a token into the VK SDK's store, as
 * that SDK's own sign-in screen does, and returns RESULT_OK. Other tests seed each platform's
 * token cache directly, to check sign-in without a dialog and the refusal of expired tokens.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lormebex.sdk.passport.BaseAccessToken;
import com.lormebex.sdk.passport.BaseAccessToken.CacheType;
import com.lormebex.sdk.passport.EmptyAccessToken;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.passport.line.LineAccessToken;
import com.lormebex.sdk.ui.LoginActivity;
import com.lormebex.sdk.ui.fragment.SignInFragment;
import com.lormebex.sdk.util.ResourceUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import signin.ProviderSignIn;

public class ThirdPartyLoginTest extends SdkTestBase {
    /**
     * One hour in milliseconds, for Date values and the VK token's created time.
     */
    private static final long HOUR = 3600 * 1000;

    @Override
    protected int thirdSupportSpec() {
        // slotsShowTheEnabledPlatforms expects this value to show slots login1 to login4 and hide
        // login5 while keeping other_plat visible.
        return 27;
    }

    @Before
    public void clearVkToken() throws Exception {
        // Replacing the stored VK token with null keeps a token saved by an earlier test from
        // being current.
        GumpSDK.vkAppId = 1234;
        storeVkToken(null, null);
    }

    /** Stores the VK token as VK's sign-in screen does. */
    private static void storeVkToken(Context context, VKAccessToken token) throws Exception {
        // replaceToken is not public in the VK SDK, so it is called through reflection as a static
        // method.
        Method replace = VKAccessToken.class.getDeclaredMethod("replaceToken", Context.class, VKAccessToken.class);
        replace.setAccessible(true);
        replace.invoke(null, context, token);
    }

    private static VKAccessToken vkToken(String userId, int expiresIn) {
        Map<String, String> params = new HashMap<>();
        params.put(VKAccessToken.ACCESS_TOKEN, "vk-token-" + userId);
        params.put(VKAccessToken.USER_ID, userId);
        // tokenFromParameters reads string values, so the lifetime is passed as text, for example
        // "3600".
        params.put(VKAccessToken.EXPIRES_IN, String.valueOf(expiresIn));
        return VKAccessToken.tokenFromParameters(params);
    }

    /**
     * The token is built from the user id, so passing p1 twice gives the same token-p1 and user p1
     * in both rounds.
     */
    private static Intent providerResult(String userId) {
        return new Intent().putExtra(ProviderSignIn.EXTRA_TOKEN, "token-" + userId)
                .putExtra(ProviderSignIn.EXTRA_USER_ID, userId)
                .putExtra(ProviderSignIn.EXTRA_EXPIRES_IN, 3600L);
    }

    /** Signs in through a slot's dialog, playing the provider's screen, and gives the user id. */
    private String signInThroughDialog(String slot, String action, Intent result) {
        loggedIn = null;
        // Every cache is emptied so the slot click finds no stored token and opens the provider
        // screen. storedProviderTokensSignInWithoutADialog shows that a stored token would skip
        // the screen.
        for (CacheType type : CacheType.values()) {
            BaseAccessToken.setCurrentAccessToken(new EmptyAccessToken(type));
        }
        LoginActivity activity = openLogin();
        click(activity, slot);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // A null result stands for a cancelled screen: RESULT_CANCELED with no data. The SDK must
        // then show login_fail and keep the activity open.
        shadowOf(activity).receiveResult(started.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        if (result == null) {
            assertFalse(activity.isFinishing());
            assertEquals(string(activity, "login_fail"), ShadowToast.getTextOfLatestToast());
            return null;
        }
        await(() -> loggedIn != null);
        assertTrue(activity.isFinishing());
        return loggedIn.getUid();
    }

    private void signInTwiceAsTheSameUser(String slot, String action) {
        String first = signInThroughDialog(slot, action, providerResult("p1"));
        assertNotNull(first);
        // The same provider user must map to the same uid on a second sign-in.
        assertEquals(first, signInThroughDialog(slot, action, providerResult("p1")));
        assertNull(signInThroughDialog(slot, action, null));
    }

    @Test
    public void slotsShowTheEnabledPlatforms() {
        LoginActivity activity = openLogin();
        String[] labels = {"text_fb", "text_vk", "text_google", "text_line"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(View.VISIBLE, view(activity, "login" + (i + 1)).getVisibility());
            assertEquals(string(activity, labels[i]), text(activity, "text_login" + (i + 1)));
        }
        assertEquals(View.GONE, view(activity, "login5").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "other_plat").getVisibility());

        // With 0 as the second argument, other_plat and login1 must be hidden.
        GumpSDK.setSettings(new GumpSettings(server.getUrl(), 0, false));
        activity = openLogin();
        assertEquals(View.GONE, view(activity, "other_plat").getVisibility());
        assertEquals(View.GONE, view(activity, "login1").getVisibility());
    }

    @Test
    public void facebookSignIn() {
        signInTwiceAsTheSameUser("login1", "signin.FACEBOOK");
    }

    @Test
    public void googleSignIn() {
        signInTwiceAsTheSameUser("login3", "signin.GOOGLE");
    }

    @Test
    public void lineSignIn() {
        signInTwiceAsTheSameUser("login4", "signin.LINE");
    }

    @Test
    public void vkSignIn() throws Exception {
        String first = null;
        for (int round = 0; round < 2; round++) {
            loggedIn = null;
            // Only the GUMP session is cleared each round; the VK token is written again after the
            // click.
            BaseAccessToken.setCurrentAccessToken(new EmptyAccessToken(CacheType.GUMP_SESSION));
            LoginActivity activity = openLogin();
            click(activity, "login2");
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(VKServiceActivity.class.getName(), started.intent.getComponent().getClassName());
            // The result Intent below is empty, so the signed-in user can come only from the token
            // written here into VK's store.
            storeVkToken(activity, vkToken("v1", 3600));
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
            await(() -> loggedIn != null);
            assertTrue(activity.isFinishing());
            // Both rounds must produce the uid of the first.
            assertTrue(first == null || first.equals(loggedIn.getUid()));
            first = loggedIn.getUid();
        }
        LoginActivity activity = openLogin();
        click(activity, "login2");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The cancel error is registered with the VK SDK and handed over under the
        // vk_extra_error_id key. The SDK must show login_fail and not finish.
        Intent cancelled = new Intent().putExtra("vk_extra_error_id", new VKError(VKError.VK_CANCELED).registerObject());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, cancelled);
        assertEquals(string(activity, "login_fail"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedProviderTokensSignInWithoutADialog() throws Exception {
        LoginActivity activity = openLogin();
        // A Facebook token valid for one more hour lets the login1 click sign in without starting
        // any activity for a result.
        BaseAccessToken.setCurrentAccessToken(new FBAccessToken("fb-token", "f1", new Date(System.currentTimeMillis() + HOUR)));
        click(activity, "login1");
        await(() -> loggedIn != null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());

        SignInFragment fragment = (SignInFragment) openLogin().getFragmentManager().findFragmentById(ResourceUtil.getId(activity, "login_root"));
        PassportManager passport = PassportManager.getInstance(fragment.getActivity());
        // The VK, Google and Line tokens are stored together. Google and Line carry a null expiry
        // here, and the loop still expects success with them.
        storeVkToken(activity, vkToken("v1", 3600));
        BaseAccessToken.setCurrentAccessToken(new GoogleAccessToken("g-token", "g1", null));
        BaseAccessToken.setCurrentAccessToken(new LineAccessToken("l-token", "l1", null));
        // Each of the types 5, 7, 6, 8 and 10 starts from a cleared GUMP session and must end in
        // LOGIN_TYPE_GUMP using the stored tokens.
        for (int type : new int[]{5, 7, 6, 8, 10}) {
            BaseAccessToken.setCurrentAccessToken(new EmptyAccessToken(CacheType.GUMP_SESSION));
            Result result = new Result();
            passport.dispatchLogin(fragment, type, result);
            await(result::done);
            assertEquals("type " + type, LoginCallback.LOGIN_TYPE_GUMP, (int) result.type);
        }
    }

    @Test
    public void expiredProviderTokensAreRefused() throws Exception {
        LoginActivity activity = openLogin();
        SignInFragment fragment = (SignInFragment) activity.getFragmentManager().findFragmentById(ResourceUtil.getId(activity, "login_root"));
        Date past = new Date(System.currentTimeMillis() - HOUR);
        BaseAccessToken.setCurrentAccessToken(new FBAccessToken("fb-token", "f1", past));
        BaseAccessToken.setCurrentAccessToken(new GoogleAccessToken("g-token", "g1", past));
        BaseAccessToken.setCurrentAccessToken(new LineAccessToken("l-token", "l1", past));
        // A lifetime of 1 with its created time moved back an hour makes this VK token past its
        // end, like the other tokens, which expired an hour ago.
        VKAccessToken vk = vkToken("v1", 1);
        vk.created -= HOUR;
        storeVkToken(activity, vk);
        // No await follows the call, so each refusal must arrive before dispatchLogin returns.
        for (int type : new int[]{5, 6, 8, 10}) {
            Result result = new Result();
            PassportManager.getInstance(activity).dispatchLogin(fragment, type, result);
            assertEquals("type " + type, LoginCallback.ERROR_TOKEN_EXPIRED, (int) result.error);
        }
    }
}
