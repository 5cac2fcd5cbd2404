/*
 * Shows at most one of four child views at a time: the first ordinary child added from XML as
 * content, or a loading, empty or error layout inflated from the msv_ attributes. The constructor
 * adds the three state layouts through super.addView, so the overridden addView can tell them
 * apart and take the first other child as content. mViewState holds the current state; the
 * constructor, each addView and each real state change call updateVisibility, which sets that
 * state's view VISIBLE and the rest GONE.
 */
package com.branezo.multi_state_library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 内容 / 加载中 / 空 / 错误 四种状态切换的容器；xml中的子View为内容，其余三种由属性 msv_*View 指定布局
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, EMPTY, ERROR
    }

    private View mContentView;
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    private ViewState mViewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A missing attribute gives resource id 0, so that state has no view, and choosing it
        // hides every other view and shows nothing.
        mLoadingView = inflateState(inflater, a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0), R.id.loading);
        mEmptyView = inflateState(inflater, a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0), R.id.empty);
        mErrorView = inflateState(inflater, a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0), R.id.error);
        // 与attrs.xml中的枚举一致：content=0 error=1 empty=2 loading=3
        switch (a.getInt(R.styleable.MultiStateView_msv_viewState, 0)) {
            case 1:
                mViewState = ViewState.ERROR;
                break;
            case 2:
                mViewState = ViewState.EMPTY;
                break;
            case 3:
                mViewState = ViewState.LOADING;
                break;
            default:
                mViewState = ViewState.CONTENT;
                break;
        }
        a.recycle();
        // Content is not known yet, so this pass only sets the state views; addView repeats it
        // once the content child arrives.
        updateVisibility();
    }

    private View inflateState(LayoutInflater inflater, int layout, int id) {
        if (layout == 0) {
            return null;
        }
        // Inflated against this parent without attaching, so the root's layout params are built
        // from the XML and then used for the add.
        View view = inflater.inflate(layout, this, false);
        view.setId(id);
        // Calls the superclass directly, so the override below never mistakes a state view for
        // content.
        super.addView(view, -1, view.getLayoutParams());
        return view;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first other child becomes content; later children are added but
        // updateVisibility never touches them.
        if (mContentView == null && child != mLoadingView && child != mEmptyView && child != mErrorView) {
            mContentView = child;
        }
        super.addView(child, index, params);
        updateVisibility();
    }

    public View getView(ViewState state) {
        switch (state) {
            case LOADING:
                return mLoadingView;
            case EMPTY:
                return mEmptyView;
            case ERROR:
                return mErrorView;
            default:
                return mContentView;
        }
    }

    public void setViewState(ViewState state) {
        if (state != mViewState) {
            mViewState = state;
            updateVisibility();
        }
    }

    private void updateVisibility() {
        for (ViewState state : ViewState.values()) {
            View view = getView(state);
            if (view != null) {
                view.setVisibility(state == mViewState ? VISIBLE : GONE);
            }
        }
    }
}
