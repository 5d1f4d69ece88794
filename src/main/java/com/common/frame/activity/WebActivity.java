/*
 * Displays one web page in a WebView with a progress view and an error text: the toolbar title
 * comes from getParam() and the URL from getWparam(). The WebViewClient callbacks switch between
 * loading, loaded and error states, doReload undoes the error state, and the back key walks the
 * page history before leaving. Pages can call a JavaScript bridge named native whose share methods
 * log what they receive.
 */
package com.common.frame.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;

import java.util.HashMap;

public class WebActivity extends ParentActivity {

    @ViewInject(R.id.webView)
    private WebView mWebView;
    @ViewInject(R.id.progress)
    private View progress;
    @ViewInject(R.id.error)
    private TextView errorTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_web);
    }

    @Override
    protected void setupView() {
        // Progress is hidden once a page finishes and shown again whenever a link is followed, and
        // a load error replaces the WebView with the error text.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                errorTv.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progress.setVisibility(View.VISIBLE);
                // Returning the default false keeps navigation inside this WebView instead of
                // handing the link to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Registered before loadUrl so the first page already sees window.native; only methods
        // marked @JavascriptInterface are callable through it.
        mWebView.addJavascriptInterface(new JsInterface(), "native");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setBackgroundColor(Color.parseColor("#ffffff"));
        setupToolbar(getParam(), true);
        mWebView.loadUrl(getWparam());

    }

    @Override
    protected void setupData() {

    }

    @OnClick(R.id.reload)
    public void doReload(View v) {
        // Reverses onReceivedError: the WebView is shown again and the error text hidden, and
        // progress stays visible until onPageFinished fires.
        mWebView.removeAllViews();
        mWebView.setVisibility(View.VISIBLE);
        mWebView.reload();
        progress.setVisibility(View.VISIBLE);
        errorTv.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            logger.e("go back ----------->");
            // Progress is shown because goBack loads a page, and that page's onPageFinished hides
            // it again.
            progress.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The two share overloads differ only in argument count, so pages can call share with or
     * without lotteryId; both only log the share URL and content.
     */
    private class JsInterface {

        @JavascriptInterface
        public void share(final String imageUrl, final String shareUrl,
                          final String title, final String content) {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    // 运行在子线程中!
                    logger.e("shareUrl----->" + shareUrl);
                    logger.e("share content----->" + content);
                }
            };
            handler.post(r);
        }

        @JavascriptInterface
        public void share(final String imageUrl, final String shareUrl,
                          final String title, final String content, String lotteryId) {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    // 运行在子线程中!
                    logger.e("shareUrl----->" + shareUrl);
                    logger.e("share content----->" + content);
                }
            };
            handler.post(r);
        }
    }

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {

    }

    @Override
    public void onClick(View v) {

    }
}
