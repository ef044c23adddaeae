/*
 * Hosts one WebView with JavaScript enabled. It loads the url given to newInstance once the view
 * is built, and destroys the WebView when the fragment is destroyed.
 */
package com.leaf.catchdolls.home.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseFragment;

/**
 * 在页内显示一个网页
 */
public class WebViewFragment extends BaseFragment {
    private WebView mWebView;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View view) {
        mWebView = view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页内的链接留在这个WebView里打开
        mWebView.setWebViewClient(new WebViewClient());
        // A fragment created without arguments, or given a null or empty url, keeps a blank
        // WebView instead of failing.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before initView ran. destroy() releases the
        // WebView's resources.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
