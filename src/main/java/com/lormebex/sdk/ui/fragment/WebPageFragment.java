/*
 * Shows a web page in a WebView and exposes a JSPassport bridge to its scripts. The address comes
 * from the fragment arguments. Links on the same host load in place, links elsewhere go to an
 * outside app, and the back key steps back through the WebView's history before the Activity sees
 * it.
 */
package com.lormebex.sdk.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormebex.sdk.SdkConstants;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.web.JSPassport;

public class WebPageFragment extends Fragment {
    private WebView webView;
    private ProgressBar  progressBar;
    private  final String tag="WebFragment";
    String  url="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout and view names as the payment page, resolved through ResourceUtil.
        View  v=  inflater.inflate(ResourceUtil.getLayoutId(getActivity(),"fragment_web"),container,false);
         webView= v.findViewById(ResourceUtil.getId(getActivity(),"mycard_web"));
        progressBar= v.findViewById(ResourceUtil.getId(getActivity(),"loading_prog"));
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be present and must hold KEY_URL; the value is kept for the host
        // check in shouldOverrideUrlLoading.
        url= getArguments().getString(SdkConstants.ArgumentKeys.KEY_URL);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setSavePassword(false); // 禁止保存密碼
        webView.getSettings().setSaveFormData(false); // 禁止保存表單
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);// 開啟DOM Storage
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 可以開啟子彈窗
        webView.addJavascriptInterface(new JSPassport(getActivity(), 0), "sdk");// 註冊SDK接口
        webView.loadUrl(url);

    }
    private WebViewClient webViewClient=new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link on the starting url's host loads here. A link with a different host, or with
            // no host, opens through ACTION_VIEW. True is returned in both cases, so the WebView
            // never navigates on its own.
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebPageFragment.this.url).getHost())) {
                view.loadUrl(url);
            } else {
                // Other sites open outside, where the SDK bridge can't reach them.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logger.error(tag, "No app can open " + url);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Only the visibility changes here; with no WebChromeClient set, the bar's progress
            // value is never updated.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // Back is consumed only on the down event and only when there is history to go back
            // to; on the first page it falls through to the default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && view.canGoBack()) {
                view.goBack();
                return true;
            }
            return super.shouldOverrideKeyEvent(view, event);
        }
    };
}
