package com.lormebex.sdk.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * What every page's JavaScript object "sdk" offers: closing the page.
 */
public class JSPage {
    protected final Activity activity;

    public JSPage(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        // JavaScript calls arrive off the UI thread, but finish must run on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
