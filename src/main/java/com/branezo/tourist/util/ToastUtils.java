/*
 * Shows a long toast from any thread through the shared context in Constant.context, and does
 * nothing while that context is null. Calls from a background thread are posted to the main
 * looper.
 */
package com.branezo.tourist.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.branezo.tourist.constant.Constant;

public class ToastUtils {

    public static void showLongToast(int resId) {
        if (Constant.context != null) {
            // The resource id is resolved only once a context exists, so an early call is silently
            // dropped.
            showLongToast(Constant.context.getString(resId));
        }
    }

    public static void showLongToast(final String msg) {
        if (Constant.context == null) {
            return;
        }
        // A thread without a Looper returns null here, so it also takes the post branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Constant.context, msg, Toast.LENGTH_LONG).show();
        } else {
            // A fresh Handler on the main looper lets worker threads, such as upload threads, show
            // messages.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Constant.context, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
