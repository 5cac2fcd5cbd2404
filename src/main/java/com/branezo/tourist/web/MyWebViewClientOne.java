/*
 * Keeps one shared WebViewClient per class. getInstance creates it on the first call and replaces
 * its listener on every call, so only the most recent caller is notified. Every link is loaded
 * into the same WebView. The listener runs when a page finishes loading, unless its URL starts
 * with javascript:.
 */
package com.branezo.tourist.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 统计页 WebView 的 WebViewClient：页面加载完成后通知调用者
 */
public class MyWebViewClientOne extends WebViewClient {
    private static MyWebViewClientOne instance;
    /**
     * Package-visible so that the subclasses' getInstance methods can set it on their own
     * instances.
     */
    OnWebviewPageFinished onWebviewPageFinished;

    public interface OnWebviewPageFinished {
        void onFinished();
    }

    public static MyWebViewClientOne getInstance(OnWebviewPageFinished listener) {
        if (instance == null) {
            instance = new MyWebViewClientOne();
        }
        instance.onWebviewPageFinished = listener;
        return instance;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (onWebviewPageFinished != null && (url == null || !url.startsWith("javascript:"))) {
            onWebviewPageFinished.onFinished();
        }
    }
}
