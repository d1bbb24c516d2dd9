/*
 * Shows a payment page in a WebView and registers a JSPay bridge for its scripts. The page address
 * and card code come from the fragment arguments. Navigation stays inside the view only for the
 * starting page's host, while sms: links and other hosts go to outside apps through startOutside.
 * The WebViewClient and WebChromeClient both drive one progress bar.
 */
package com.lormebex.sdk.pay.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormebex.sdk.SdkConstants;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.web.JSPay;

public class PaymentWebFragment extends Fragment {
    private WebView webView;
    private ProgressBar progressBar;
    private static final String  LOG_TAG="Gump Payment in WebFragment";
    String  url="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are looked up by name through ResourceUtil, so the layout must
        // define mycard_web and loading_prog.
        View v= inflater.inflate(ResourceUtil.getLayoutId(getActivity(),"fragment_web"),container,false);
        webView=v.findViewById(ResourceUtil.getId(getActivity(),"mycard_web"));
        progressBar=v.findViewById(ResourceUtil.getId(getActivity(),"loading_prog"));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle argument=getArguments();
        // getArguments must be non-null and must hold KEY_URL; the url is kept in the field
        // because shouldOverrideUrlLoading compares hosts against it.
        url=argument.getString(SdkConstants.ArgumentKeys.KEY_URL);
        String cardCode=argument.getString(SdkConstants.ArgumentKeys.KEY_CARD_CODE);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);// 開啟DOM Storage
        // Pages are always fetched from the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page scripts reach JSPay as the global object sdk, which receives this WebView and the
        // card code from the arguments.
        webView.addJavascriptInterface(new JSPay(getActivity(),webView,cardCode), "sdk");
        webView.loadUrl(url);

    }

    private WebViewClient webViewClient=new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug(LOG_TAG,"The webview is going to load url:"+url);
            if(url.startsWith("sms:")){
                Intent intent=new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                startOutside(intent);
            }
            else if(TextUtils.equals(Uri.parse(url).getHost(),Uri.parse(PaymentWebFragment.this.url).getHost())){
                view.loadUrl(url);
            }
            else {
                // Other sites open outside, where the payment bridge can't reach them.
                startOutside(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
            }
            // Always true, so the WebView never follows a link by itself; each branch above
            // decides where the link opens.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };

    private void startOutside(Intent intent){
        // If no app can handle the link, the error is logged and the fragment does not crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(LOG_TAG,"No app can open "+intent.getData());
        }
    }

    private WebChromeClient  webChromeClient=new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, which matches the ProgressBar's default maximum.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    };


}
