package com.lormebex.sdk.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The payment page's JavaScript object "sdk": the card code the page was opened with, and closing
 * the page. Whether a payment went through is the payment service's answer, not this object's.
 */
public class JSPay extends JSPage {
    /**
     * Fixed when the page opens. The page reads it back through getCardCode.
     */
    private final String cardCode;

    public JSPay(Activity activity, WebView webView, String cardCode) {
        super(activity);
        this.cardCode = cardCode;
    }

    @JavascriptInterface
    public String getCardCode() {
        return cardCode;
    }
}
