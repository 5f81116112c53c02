package com.wigomobile.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// Shows a help page from the assets; Back returns to the board.
public class WebSActivity extends Activity {
    protected String page = "file:///android_asset/help_en.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(page);
    }
}
