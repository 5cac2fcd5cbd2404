/*
 * Builds a popup of four clickable rows, each wired to its own listener from the constructor; it
 * is shown below an anchor view and closes on an outside tap.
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
 * 登录页企业类型下拉：旅行社 / 景区 / 酒店 / 购物场所
 */
public class SpinerPopWindow extends PopupWindow {

    public SpinerPopWindow(Context context, View.OnClickListener oneListener, View.OnClickListener twoListener,
                           View.OnClickListener threeListener, View.OnClickListener fourListener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_pop_window, null);
        view.findViewById(R.id.spiner_pop_window_one).setOnClickListener(oneListener);
        view.findViewById(R.id.spiner_pop_window_two).setOnClickListener(twoListener);
        view.findViewById(R.id.spiner_pop_window_three).setOnClickListener(threeListener);
        view.findViewById(R.id.spiner_pop_window_four).setOnClickListener(fourListener);
        setContentView(view);
        // Sized to its content until showAsDropDown widens it to the anchor.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a non-null transparent background, makes a
        // tap outside close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** 与下拉框同宽 */
    @Override
    public void showAsDropDown(View anchor) {
        // An anchor that has not been laid out yet reports width 0; in that case the current width
        // is kept.
        if (anchor.getWidth() > 0) {
            setWidth(anchor.getWidth());
        }
        super.showAsDropDown(anchor);
    }
}
