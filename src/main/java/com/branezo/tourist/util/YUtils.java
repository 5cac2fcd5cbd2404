/*
 * Keeps one static Context set by init, preferring the application context; getContext returns
 * null until init runs.
 */
package com.branezo.tourist.util;

import android.content.Context;

/**
 * 保存应用的 Context，供工具类使用
 */
public class YUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
