/*
 * Picks one of two asset pages by the intent's "from" extra and sets the toolbar title to match.
 */
package com.dalsanex.quicklygrab.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.dalsanex.quicklygrab.R;

/**
 * Shows a page from assets: "from" 100 is the privacy policy, 101 the user terms.
 */
public class LocalWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_webview);
        WebView webView = findViewById(R.id.webview);
        // A missing extra defaults to 100; any value other than 100, not only 101, shows the user
        // terms.
        boolean privacy = getIntent().getIntExtra("from", 100) == 100;
        initToolbar(privacy ? "隐私协议" : "用户协议");
        webView.loadUrl(privacy ? "file:///android_asset/privacy.html" : "file:///android_asset/user_terms.html");
    }
}
