/*
 * Same behaviour as MyWebViewClientOne, with its own static instance, so its listener is set
 * independently of the parent's and of the other subclass.
 */
package com.branezo.tourist.web;

/**
 * 统计页 WebView 的 WebViewClient（与 MyWebViewClientOne 相同，各页一个实例）
 */
public class MyWebViewClientTwo extends MyWebViewClientOne {
    private static MyWebViewClientTwo instance;

    public static MyWebViewClientTwo getInstance(OnWebviewPageFinished listener) {
        if (instance == null) {
            instance = new MyWebViewClientTwo();
        }
        instance.onWebviewPageFinished = listener;
        return instance;
    }
}
