/*
 * Builds a title-less dialog whose layout supplies a title, content, a confirm button, and a
 * cancel button with a divider. All three public constructors route to the private one, which
 * wires these views. A button with no listener just dismisses the dialog. A supplied listener
 * replaces that behaviour, so it must call dismiss itself if the dialog should close.
 */
package com.branezo.tourist.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.branezo.tourist.R;

/**
 * 提示对话框：标题、内容，“确定”和可选的“取消”按钮；没有给监听的按钮只关闭对话框
 */
public class ContentDialog extends Dialog {

    /** 只有“确定”（或加“取消”），按下后关闭 */
    public ContentDialog(Context context, String title, String content, boolean showCancel) {
        // Both listeners are null, so both buttons only dismiss.
        this(context, null, null, title, content, showCancel);
    }

    /** sureListener：“确定” */
    public ContentDialog(Context context, View.OnClickListener sureListener, String title, String content,
                         boolean showCancel) {
        this(context, null, sureListener, title, content, showCancel);
    }

    /** leftListener：“取消”，rightListener：“确定” */
    public ContentDialog(Context context, View.OnClickListener leftListener, View.OnClickListener rightListener,
                         String content, boolean showCancel) {
        // This form has no title parameter and gets a fixed default title. The first listener goes
        // to the cancel button and the second to the confirm button.
        this(context, leftListener, rightListener, "提示", content, showCancel);
    }

    private ContentDialog(Context context, View.OnClickListener cancelListener, View.OnClickListener sureListener,
                          String title, String content, boolean showCancel) {
        super(context);
        // Must come before setContentView, because a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_dialog);
        // A transparent window background leaves only the layout's own shape visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.content_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.content_dialog_content)).setText(content);

        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        findViewById(R.id.content_dialog_sure).setOnClickListener(sureListener != null ? sureListener : dismiss);
        View cancel = findViewById(R.id.content_dialog_cancel);
        cancel.setOnClickListener(cancelListener != null ? cancelListener : dismiss);
        // When showCancel is false, the cancel button and its divider are both gone, even if a
        // cancel listener was given.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        findViewById(R.id.content_dialog_divider).setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }
}
