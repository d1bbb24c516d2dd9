package com.lormebex.sdk.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.passport.BaseAccessToken;
import com.lormebex.sdk.passport.BaseAccessToken.CacheType;

/**
 * The web page's JavaScript object "sdk": the signed-in user's id and session key, and closing
 * the page.
 */
public class JSPassport extends JSPage {

    /**
     * @param pageType the kind of page; the web page passes 0
     */
    public JSPassport(Activity activity, int pageType) {
        super(activity);
    }

    /**
     * Read at each call, so the page sees the uid current at that moment.
     */
    @JavascriptInterface
    public String getUid() {
        return GumpSDK.uid;
    }

    @JavascriptInterface
    public String getSessionKey() {
        // Gives null while no Gump session token is current.
        BaseAccessToken session = BaseAccessToken.getCurrentAccessToken(CacheType.GUMP_SESSION);
        return session == null ? null : session.token;
    }
}
