/*
 * Wraps Android's Log behind a single public switch, isDebug. Error messages use the fixed tag
 * "tourist", and info messages use that tag or the caller's.
 */
package com.branezo.tourist.util;

import android.util.Log;

/**
 * 日志工具：isDebug 为 false 时不输出
 */
public class LogUtil {
    public static boolean isDebug = false;
    private static final String TAG = "tourist";

    public static void e(String msg) {
        if (isDebug) {
            // A null message is logged as the text "null".
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
