/*
 * Shows a page in a WebView with JavaScript turned on. The title comes from the intent, and the
 * WebView is destroyed together with the activity.
 */
package com.leaf.catchdolls.backpack.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseActivity;

/**
 * 页内网页: extra "title" 为标题, "url" 为地址; 没有url时只显示标题
 */
public class Html5Activity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWhiteStatusbar();
        setContentView(R.layout.activity_html5);
        initView();
    }

    @Override
    public void initView() {
        showBackBtn();
        setTitle(getIntent().getStringExtra("title"));
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页内的链接留在这个WebView里打开
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the WebView blank under the title.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Guards the case where initView never assigned the WebView.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
