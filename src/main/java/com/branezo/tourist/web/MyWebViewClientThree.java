/*
 * Behaves like MyWebViewClientOne, but its own static field keeps a separate shared instance, so
 * setting a listener here never replaces the parent's.
 */
package com.branezo.tourist.web;

/**
 * 统计页 WebView 的 WebViewClient（与 MyWebViewClientOne 相同，各页一个实例）
 */
public class MyWebViewClientThree extends MyWebViewClientOne {
    private static MyWebViewClientThree instance;

    public static MyWebViewClientThree getInstance(OnWebviewPageFinished listener) {
        if (instance == null) {
            instance = new MyWebViewClientThree();
        }
        instance.onWebviewPageFinished = listener;
        return instance;
    }
}
