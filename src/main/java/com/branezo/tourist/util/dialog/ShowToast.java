/*
 * Shows a short toast through the application context, so context must not be null.
 */
package com.branezo.tourist.util.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框
 */
public class ShowToast {

    public static void showText(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
