/*
 * Shows a modal, non-cancelable loading dialog. Either constructor inflates progress_dialog_layout
 * and then calls init(). init() halves the window alpha, blocks dismissal by back press or outside
 * touch, and caches the hint TextView that setProgressHint later writes to.
 */
package com.branezo.tourist.view;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.branezo.tourist.R;

/**
 * @Title: ProgressDialog.java
 * @Description: 进度框
 */

public class ProgressDialog extends Dialog {

    private TextView titleTextView;

    /**
     * The content view must be set before init(), so that findViewById can locate the hint view.
     */
    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.progress_dialog_layout);
        init();
    }


    public ProgressDialog(Context context) {
        super(context, R.style.ProgressDialogStyle);
        this.setContentView(R.layout.progress_dialog_layout);
        init();
    }

    private void init() {
        WindowManager.LayoutParams winlp = getWindow().getAttributes();
        winlp.alpha = 0.5f;
        getWindow().setAttributes(winlp);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        titleTextView = (TextView) findViewById(R.id.textview_in_progress_layout);
    }

    /**
     * Usable right after construction, since both constructors run init() before returning.
     */
    public void setProgressHint(String hint) {
        titleTextView.setText(hint);
    }
}
