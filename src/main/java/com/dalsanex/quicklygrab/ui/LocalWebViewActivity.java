package com.dalsanex.quicklygrab.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.dalsanex.quicklygrab.R;

/**
 * Shows a page from assets: "from" 100 is the privacy policy, 101 the user terms.
 */
public class LocalWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        WebView webView = findViewById(R.id.webview);
        boolean privacy = getIntent().getIntExtra("from", 100) == 100;
        toolbar.setTitle(privacy ? "隐私协议" : "用户协议");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.loadUrl(privacy ? "file:///android_asset/privacy.html" : "file:///android_asset/user_terms.html");
    }
}
