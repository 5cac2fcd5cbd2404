/*
 * Builds a full-width popup from a layout with two buttons that take the caller's listeners and a
 * cancel button that only dismisses it. The constructor does not show it; the caller must do that.
 */
package com.branezo.tourist.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.branezo.tourist.R;

/**
 * 底部弹出：拍照 / 从相册选择 / 取消
 */
public class ChoicePopupWindow extends PopupWindow {

    public ChoicePopupWindow(Context context, View.OnClickListener firstListener, View.OnClickListener secondListener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.choice_popup_window, null);
        view.findViewById(R.id.choice_popup_window_first).setOnClickListener(firstListener);
        view.findViewById(R.id.choice_popup_window_second).setOnClickListener(secondListener);
        view.findViewById(R.id.choice_popup_window_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus and outside touch let a tap outside the popup or the back key dismiss it. The
        // transparent background keeps the layout's own look.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Reuses the platform's input-method slide animation for showing and hiding.
        setAnimationStyle(android.R.style.Animation_InputMethod);
    }
}
