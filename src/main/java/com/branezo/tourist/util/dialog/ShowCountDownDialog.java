/*
 * Shows at most one static progress dialog with a main-thread timeout. showDialog closes any
 * earlier dialog, then posts a runnable that closes the dialog and toasts failMsg unless
 * hideDialog cancels it first.
 */
package com.branezo.tourist.util.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.branezo.tourist.view.ProgressDialog;

/**
 * 带超时的加载框：seconds 秒内没有 hideDialog() 就关闭并提示 failMsg（seconds<=0 用默认 15 秒）
 */
public class ShowCountDownDialog {

    private static final int DEFAULT_SECONDS = 15;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ProgressDialog dialog;
    private static Runnable timeout;

    public static void showDialog(Context context, String msg, final String failMsg, int seconds) {
        // Clearing first stops a leftover timeout from closing the new dialog early.
        hideDialog();
        if (context == null) {
            return;
        }
        // The toast uses the application context, so it does not depend on the page that showed
        // the dialog.
        final Context appContext = context.getApplicationContext();
        dialog = new ProgressDialog(context);
        dialog.setProgressHint(msg);
        dialog.show();
        timeout = new Runnable() {
            @Override
            public void run() {
                // Cleared first so that hideDialog does not try to remove this already-running
                // callback.
                timeout = null;
                hideDialog();
                Toast.makeText(appContext, failMsg, Toast.LENGTH_SHORT).show();
            }
        };
        // For example, seconds 0 or -3 gives 15 * 1000 = 15000 ms, and seconds 4 gives 4000 ms;
        // the multiply is done in long.
        handler.postDelayed(timeout, (seconds > 0 ? seconds : DEFAULT_SECONDS) * 1000L);
    }

    public static void hideDialog() {
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // 所属页面已关闭
            }
            dialog = null;
        }
    }
}
