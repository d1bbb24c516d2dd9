/*
 * Covers changing a password through ModifyPasswordFragment and resetting it through
 * PassportManager. signIn calls loginWithPassword directly with a Result callback, skipping the
 * form, so the checks read the raw LoginCallback type or error code. modify fills the
 * change-password form, which asks for the user name again.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.ui.LoginActivity;
import com.lormebex.sdk.ui.fragment.ModifyPasswordFragment;
import com.lormebex.sdk.ui.fragment.SignInFragment;
import com.lormebex.sdk.util.PasswordEncoder;
import com.lormebex.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordJobsTest extends SdkTestBase {

    private Result signIn(LoginActivity activity, String password) {
        Result result = new Result();
        // loginWithPassword is given the plain password, while resetPassword below is given the
        // output of PasswordEncoder.encode.
        PassportManager.getInstance(activity).loginWithPassword(activity, "ann@example.com", password, result);
        await(result::done);
        return result;
    }

    private void modify(LoginActivity activity, String oldPassword, String newPassword) {
        type(activity, "username", "ann@example.com");
        type(activity, "old_pwd", oldPassword);
        type(activity, "new_pwd", newPassword);
        click(activity, "submit");
    }

    @Test
    public void changePasswordFromSignIn() {
        register("ann@example.com", "secret1");
        LoginActivity activity = openLogin();
        click(activity, "mod_pwd");
        assertTrue(activity.getFragmentManager().findFragmentById(ResourceUtil.getId(activity, "login_root")) instanceof ModifyPasswordFragment);
        // A wrong old password must show illegal_pwd_invalid and leave the form open for a retry.
        modify(activity, "wrongpass", "secret2");
        await(() -> !text(activity, "tv_error").isEmpty());
        assertEquals(string(activity, "illegal_pwd_invalid"), text(activity, "tv_error"));

        modify(activity, "secret1", "secret2");
        // Success shows as a toast and returns login_root to SignInFragment. From then on secret1
        // must fail with ERROR_PASSWORD_INVALID and secret2 must succeed.
        await(() -> string(activity, "modify_pwd_success").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.getFragmentManager().findFragmentById(ResourceUtil.getId(activity, "login_root")) instanceof SignInFragment);
        assertEquals(LoginCallback.ERROR_PASSWORD_INVALID, (int) signIn(activity, "secret1").error);
        assertEquals(LoginCallback.LOGIN_TYPE_GUMP, (int) signIn(activity, "secret2").type);
    }

    @Test
    public void resetPassword() {
        register("ann@example.com", "secret1");
        LoginActivity activity = openLogin();
        PassportManager passport = PassportManager.getInstance(activity);
        Result reset = new Result();
        passport.resetPassword(activity, "ann@example.com", PasswordEncoder.encode("secret3"), reset);
        await(reset::done);
        assertEquals(LoginCallback.LOGIN_TYPE_RESET_PASSWORD, (int) reset.type);
        assertEquals(LoginCallback.LOGIN_TYPE_GUMP, (int) signIn(activity, "secret3").type);

        // For an unknown name the reset reports ERROR_USER_NOT_EXISTS and never calls
        // onActionSucced, so type stays null.
        Result unknown = new Result();
        passport.resetPassword(activity, "bob@example.com", PasswordEncoder.encode("secret3"), unknown);
        await(unknown::done);
        assertEquals(LoginCallback.ERROR_USER_NOT_EXISTS, (int) unknown.error);
        assertNull(unknown.type);
    }
}
