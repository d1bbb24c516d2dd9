/*
 * Tests the SDK's web fragments and warning dialog, each hosted in a plain Activity. host hands
 * the URL and card code over as fragment arguments. The tests then call the WebView's client by
 * hand through Robolectric's ShadowWebView. They check which links load in place, which leave as
 * an Intent, and what the JavaScript object named sdk returns.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lormebex.sdk.pay.ui.PaymentWebFragment;
import com.lormebex.sdk.passport.BaseAccessToken;
import com.lormebex.sdk.passport.GumpSessionKey;
import com.lormebex.sdk.ui.fragment.WarningDialogFragment;
import com.lormebex.sdk.ui.fragment.WebPageFragment;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.web.JSPassport;
import com.lormebex.sdk.web.JSPay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

public class PagesTest extends SdkTestBase {

    private Activity host(Fragment fragment, String url, String cardCode) {
        Bundle arguments = new Bundle();
        arguments.putString(SdkConstants.ArgumentKeys.KEY_URL, url);
        arguments.putString(SdkConstants.ArgumentKeys.KEY_CARD_CODE, cardCode);
        fragment.setArguments(arguments);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow runs the transaction synchronously, so mycard_web can be found as soon as host
        // returns.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void webPageGivesTheSignedInUser() {
        // Set before hosting. JSPassport reads GumpSDK.uid and the current GUMP_SESSION token on
        // each call, so these values are what its getters return.
        GumpSDK.uid = "10001";
        BaseAccessToken.setCurrentAccessToken(GumpSessionKey.createFromString("key1"));
        Activity activity = host(new WebPageFragment(), "https://pages.test/account", null);
        ShadowWebView web = shadowOf((WebView) view(activity, "mycard_web"));
        assertEquals("https://pages.test/account", web.getLastLoadedUrl());
        JSPassport sdk = (JSPassport) web.getJavascriptInterface("sdk");
        assertEquals("10001", sdk.getUid());
        assertEquals("key1", sdk.getSessionKey());
        WebView webView = view(activity, "mycard_web");
        // A pages.test link loads inside the WebView. The other.test link further down instead
        // goes out as an Intent carrying that URL and leaves the loaded page unchanged.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://pages.test/help");
        assertEquals("https://pages.test/help", web.getLastLoadedUrl());
        // The back key is consumed only while the page can go back. The down and up events of one
        // press together must call goBack exactly once.
        web.setCanGoBack(true);
        assertTrue(web.getWebViewClient().shouldOverrideKeyEvent(webView, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        web.getWebViewClient().shouldOverrideKeyEvent(webView, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.test/");
        assertEquals("https://other.test/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("https://pages.test/help", web.getLastLoadedUrl());
        // The looper is idled in case runOnUiThread posts the finish instead of running it at
        // once.
        sdk.close();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paymentPageSendsSmsLinksOut() {
        // The card code passed as an argument is what JSPay.getCardCode returns to the page.
        Activity activity = host(new PaymentWebFragment(), "https://pay.test/card", "CARD-7");
        WebView webView = view(activity, "mycard_web");
        ShadowWebView web = shadowOf(webView);
        assertEquals("https://pay.test/card", web.getLastLoadedUrl());
        assertEquals("CARD-7", ((JSPay) web.getJavascriptInterface("sdk")).getCardCode());
        // An sms link must start ACTION_SENDTO with the same URI, while pay.test links load in
        // place.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "sms:1234?body=PAY");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:1234?body=PAY", sms.getDataString());
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.test/next");
        assertEquals("https://pay.test/next", web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.test/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("https://pay.test/next", web.getLastLoadedUrl());
        // With no app to take an sms link, the page stays open.
        shadowOf(activity.getApplication()).checkActivities(true);
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "sms:1234?body=PAY");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void warningDialogButtonsReachTheListener() {
        final List<String> calls = new ArrayList<>();
        WarningDialogFragment dialog = new WarningDialogFragment();
        dialog.setListener(new WarningDialogFragment.WarningCallback() {
            @Override
            public void onSkip() {
                calls.add("skip");
            }

            @Override
            public void onRegister() {
                calls.add("reg");
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog.show(activity.getFragmentManager(), "warning");
        // Runs the pending show transaction so getDialog returns the built dialog before its
        // buttons are looked up.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(ResourceUtil.getId(activity, "skip")).performClick();
        dialog.getDialog().findViewById(ResourceUtil.getId(activity, "reg")).performClick();
        // Each button must reach its own callback, in click order.
        assertEquals(List.of("skip", "reg"), calls);
    }
}
