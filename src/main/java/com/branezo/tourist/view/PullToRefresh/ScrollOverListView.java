/*
 * Extends ListView so that, once the list is scrolled fully to its top or bottom, finger movement
 * is offered to an OnScrollOverListener before the list scrolls itself. onTouchEvent remembers the
 * raw Y of the previous event and checks isAtTop or isAtBottom on each move. Once the listener
 * claims a move, the list's own gesture is cancelled and all further moves are consumed until the
 * finger lifts. With no listener set, touches behave as in a plain ListView.
 */
package com.branezo.tourist.view.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 能判断是否拉到顶部/底部的ListView，触摸事件交给OnScrollOverListener（PullDownView）处理
 */
public class ScrollOverListView extends ListView {

    /**
     * Callbacks from onTouchEvent; a true return consumes that event, so the list's own handling
     * is skipped for it.
     */
    public interface OnScrollOverListener {
        /** 列表在顶部时移动手指，delta>0 为向下拉，返回true表示已处理 */
        boolean onListViewTopAndPullDown(int delta);

        /** 列表在底部时向上推，返回true表示已处理 */
        boolean onListViewBottomAndPullUp(int delta);

        boolean onMotionDown(MotionEvent ev);

        /** 手指抬起，返回true表示已处理 */
        boolean onMotionUp(MotionEvent ev);
    }

    /**
     * Raw screen Y of the previous event; raw coordinates do not shift when the view itself moves.
     */
    private int mLastY;
    /**
     * Set from the first move a listener claimed until up or cancel; while it is set, later moves
     * never reach the list.
     */
    private boolean mHandling;
    private OnScrollOverListener mOnScrollOverListener;

    public ScrollOverListView(Context context) {
        super(context);
    }

    public ScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollOverListener(OnScrollOverListener listener) {
        mOnScrollOverListener = listener;
    }

    /** 第一项完整显示在顶部 */
    public boolean isAtTop() {
        // An empty list counts as being at the top, so pulling down works with no items;
        // isAtBottom returns false for the same case.
        if (getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
    }

    /** 最后一项完整显示在底部 */
    public boolean isAtBottom() {
        int count = getChildCount();
        if (count == 0) {
            return false;
        }
        View last = getChildAt(count - 1);
        return getLastVisiblePosition() >= getCount() - 1
                && last.getBottom() <= getHeight() - getListPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOnScrollOverListener == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getRawY();
        boolean handled = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mHandling = false;
                handled = mOnScrollOverListener.onMotionDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved down since the last event, e.g. raw Y
                // 300 then 320 gives 20.
                int delta = y - mLastY;
                mLastY = y;
                // The listener is asked only when the list is at the top and decides by the sign
                // of delta; the bottom case is offered only for upward moves.
                if (isAtTop() && mOnScrollOverListener.onListViewTopAndPullDown(delta)) {
                    handled = true;
                } else if (delta < 0 && isAtBottom()) {
                    handled = mOnScrollOverListener.onListViewBottomAndPullUp(delta);
                }
                // After the first claimed move, every later move is swallowed here, whatever the
                // listener returned.
                if (mHandling) {
                    return true;
                }
                if (handled) {
                    // 列表自己不再跟随手指，避免抬起时误点条目
                    mHandling = true;
                    // Send the list a copy marked cancel so it drops its pressed row and scroll
                    // tracking; the copy is recycled afterwards.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onMotionUp is always called first; the up is also consumed if a move was claimed
                // earlier.
                handled = mOnScrollOverListener.onMotionUp(ev) || mHandling;
                mHandling = false;
                break;
            default:
                break;
        }
        return handled || super.onTouchEvent(ev);
    }
}
