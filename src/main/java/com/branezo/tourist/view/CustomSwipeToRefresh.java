/*
 * SwipeRefreshLayout that stops intercepting once the finger drifts sideways beyond the touch
 * slop, which leaves horizontal swipes to other views.
 */
package com.branezo.tourist.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新：横向滑动时不拦截，交给外层 ViewPager
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    private final int touchSlop;
    private float prevX;

    public CustomSwipeToRefresh(Context context) {
        this(context, null);
    }

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // prevX is set only on down, so the drift is measured from where the gesture
                // began.
                prevX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with a 16 px slop, a 20 px sideways drift returns false. Within the
                // slop, the event falls through to the parent's pull handling.
                if (Math.abs(event.getX() - prevX) > touchSlop) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
