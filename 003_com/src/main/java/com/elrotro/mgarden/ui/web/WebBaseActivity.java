package com.elrotro.mgarden.ui.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrotro.mgarden.ui.base.BaseActivity;

/**
 * A web page (the "url" extra) full screen; a subclass sets its own client in its constructor.
 * goBack goes back through the page's history, then closes the page.
 */
public class WebBaseActivity extends BaseActivity {
    protected WebViewClient webViewClient = new WebViewClient();
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
