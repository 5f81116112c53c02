package com.wigomobile.web;

// The Korean help page.
public class WebG_KActivity extends WebSActivity {
    public WebG_KActivity() {
        page = "file:///android_asset/help_ko.html";
    }
}
