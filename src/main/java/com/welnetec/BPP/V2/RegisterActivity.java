/*
 * Picks the page address, then sets up the WebView: JavaScript on, and a plain WebViewClient so
 * that followed links load in this view instead of leaving the app. The activity keeps no other
 * state.
 */
package com.welnetec.BPP.V2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Strings;

/**
 * Shows a web page: the "url" extra, or the plist's registration page when there is none.
 */
public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        String url = getIntent().getStringExtra("url");
        // An empty extra counts as missing, so both fall back to the registration address.
        if (Strings.isNullOrEmpty(url)) {
            url = Blueprint.getSharedApplication().getAppStructure().getEmailRegUrl();
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
