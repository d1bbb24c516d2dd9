// Stand-in for a third-party sign-in service (Facebook, Google, LINE), whose sign-in screens and
// servers are not rebuilt here. Its sign-in is an activity started for a result with the
// provider's action; that result carries the provider's token, user id and the token's lifetime
// in seconds.
package signin;

import android.content.Intent;

import java.util.Date;

public class ProviderSignIn {
    public static final String EXTRA_TOKEN = "signin.token";
    public static final String EXTRA_USER_ID = "signin.user_id";
    public static final String EXTRA_EXPIRES_IN = "signin.expires_in";
    private final String action;

    protected ProviderSignIn(String action) {
        this.action = action;
    }

    public Intent getSignInIntent() {
        return new Intent(action);
    }

    public static String getToken(Intent result) {
        return result.getStringExtra(EXTRA_TOKEN);
    }

    public static String getUserId(Intent result) {
        return result.getStringExtra(EXTRA_USER_ID);
    }

    public static Date getExpires(Intent result) {
        return new Date(System.currentTimeMillis() + result.getLongExtra(EXTRA_EXPIRES_IN, 0) * 1000);
    }
}
