package com.wigomobile.web;

// The English help page.
public class WebG_EActivity extends WebSActivity {
}
