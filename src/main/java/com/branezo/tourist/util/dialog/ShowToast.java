package com.branezo.tourist.util.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框：连续提示时复用同一个 Toast
 */
public class ShowToast {
    private static Toast toast;

    public static void showText(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
