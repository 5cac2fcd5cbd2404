/*
 * Creates its own ScrollOverListView with header and footer rows, and adds pull-down refresh and
 * tap-or-auto load-more to it. The list reports top overscroll, bottom overscroll and touch-up
 * through the OnScrollOverListener callbacks. Pulling grows the header by half the finger
 * distance, and releasing at the full header height starts a refresh. The caller's
 * OnPullDownListener gets onRefresh or onMore and must answer with RefreshComplete or
 * notifyDidMore. Until the matching call clears its flag, no second refresh starts, and no
 * load-more starts during either one.
 */
package com.branezo.tourist.view.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.tourist.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的列表容器：自己创建ScrollOverListView及其头部、底部
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";
    private static final String TEXT_MORE = "加载更多";
    private static final String TEXT_LOADING = "加载中...";

    private ScrollOverListView mListView;
    private View mHeaderView;
    private TextView mHeaderText;
    private TextView mHeaderTime;
    private View mHeaderProgress;
    /**
     * Read from the header content's layout params, so the layout must give it a fixed pixel
     * height. A wrap or match value would be negative here.
     */
    private int mHeaderHeight;
    private View mFooterContent;
    private TextView mFooterText;
    private View mFooterProgress;

    private OnPullDownListener mListener;
    private boolean mEnablePullDown = true;
    private boolean mEnableAutoFetchMore;
    /**
     * Number of positions from the end that count as the bottom; 1 means the footer row itself
     * must be visible.
     */
    private int mBottomPosition = 1;
    /**
     * True while another page exists. The footer tap and auto-fetch both do nothing while it is
     * false.
     */
    private boolean mFooterShown;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private int mPullDistance; // 手指下拉的距离，头部露出它的一半

    public PullDownView(Context context) {
        super(context);
        init(context);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = inflater.inflate(R.layout.pull_down_view_header, null);
        View headerContent = mHeaderView.findViewById(R.id.pull_down_view_header_content);
        mHeaderHeight = headerContent.getLayoutParams().height;
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_down_view_header_text);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.pull_down_view_header_time);
        mHeaderProgress = mHeaderView.findViewById(R.id.pull_down_view_header_progress);

        View footerView = inflater.inflate(R.layout.pull_down_view_footer, null);
        mFooterContent = footerView.findViewById(R.id.pull_down_view_footer_content);
        mFooterText = (TextView) footerView.findViewById(R.id.pull_down_view_footer_text);
        mFooterProgress = footerView.findViewById(R.id.pull_down_view_footer_progress);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing while the footer is hidden, and startMore also ignores it
                // during loading or refresh.
                if (mFooterShown) {
                    startMore();
                }
            }
        });

        mListView = new ScrollOverListView(context);
        mListView.setId(android.R.id.list);
        mListView.setCacheColorHint(0);
        mListView.setOverScrollMode(OVER_SCROLL_NEVER);
        mListView.setHeaderDividersEnabled(false);
        mListView.addHeaderView(mHeaderView, null, false);
        mListView.addFooterView(footerView, null, false);
        mListView.setOnScrollOverListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header and footer rows. For example, with 10 items the
                // count is 12, so mBottomPosition 1 needs the last visible position to reach 11,
                // the footer, when scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= view.getCount() - mBottomPosition) {
                    autoFetchMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Starts collapsed, because a padding of 0 - mHeaderHeight pushes the header fully above
        // the list top.
        setHeaderHeight(0);
        updateFooter();
        mHeaderTime.setText(updateTime());
    }

    public ScrollOverListView getListView() {
        return mListView;
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mListener = listener;
    }

    /**
     * 到达列表底部时自动加载更多
     *
     * @param index 倒数第几项（底部栏算第1项）出现时触发
     */
    public void enableAutoFetchMore(boolean enable, int index) {
        mEnableAutoFetchMore = enable;
        // An index of 0 or below is raised to 1, the footer row.
        mBottomPosition = Math.max(1, index);
    }

    /** 允许下拉刷新 */
    public void setShowHeader() {
        mEnablePullDown = true;
    }

    /** 显示“加载更多”：还有下一页 */
    public void setShowFooter() {
        mFooterShown = true;
        updateFooter();
    }

    /** 隐藏“加载更多”：没有更多数据 */
    public void setHideFooter() {
        mFooterShown = false;
        updateFooter();
    }

    /** 显示刷新头部并调用onRefresh */
    public void autoRefresh() {
        if (mRefreshing) {
            return;
        }
        // Scrolling to position 0, the header row, makes the expanded header visible.
        mListView.setSelection(0);
        startRefresh();
    }

    /** 刷新（第一页）完成 */
    public void RefreshComplete() {
        // Collapses the header and stamps the time. The footer and load-more state are left as
        // they are.
        mRefreshing = false;
        mPullDistance = 0;
        setHeaderHeight(0);
        mHeaderTime.setText(updateTime());
        updateHeader();
    }

    /** 加载更多完成 */
    public void notifyDidMore() {
        mLoadingMore = false;
        updateFooter();
    }

    private void startRefresh() {
        mRefreshing = true;
        // The header is now held open by the refreshing state rather than by the finger, so the
        // pull distance is reset.
        mPullDistance = 0;
        setHeaderHeight(mHeaderHeight);
        updateHeader();
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void autoFetchMore() {
        if (mEnableAutoFetchMore && mFooterShown) {
            startMore();
        }
    }

    private void startMore() {
        // A running refresh blocks load-more, and repeated triggers are ignored while a load is in
        // progress.
        if (mLoadingMore || mRefreshing) {
            return;
        }
        mLoadingMore = true;
        updateFooter();
        if (mListener != null) {
            mListener.onMore();
        }
    }

    private void updateHeader() {
        if (mRefreshing) {
            mHeaderText.setText(TEXT_REFRESHING);
            mHeaderProgress.setVisibility(VISIBLE);
        } else {
            mHeaderText.setText(isOverHeader() ? TEXT_RELEASE : TEXT_PULL);
            mHeaderProgress.setVisibility(GONE);
        }
    }

    private void updateFooter() {
        mFooterContent.setVisibility(mFooterShown ? VISIBLE : GONE);
        mFooterText.setText(mLoadingMore ? TEXT_LOADING : TEXT_MORE);
        mFooterProgress.setVisibility(mLoadingMore ? VISIBLE : GONE);
    }

    private boolean isOverHeader() {
        // Uses half the pull because the header shows half the finger distance. With a 60 px
        // header, a 120 px pull gives 60 and passes, while 119 gives 59 and does not.
        return mPullDistance / 2 >= mHeaderHeight;
    }

    /** 头部可见高度，用负的上边距把头部藏起来 */
    private void setHeaderHeight(int height) {
        // With a 60 px header, height 0 gives padding -60 (hidden), 30 gives -30 (half shown), and
        // 60 gives 0 (fully shown).
        mHeaderView.setPadding(0, height - mHeaderHeight, 0, 0);
    }

    private String updateTime() {
        return "更新于：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    // ---------- ScrollOverListView.OnScrollOverListener ----------

    @Override
    public boolean onListViewTopAndPullDown(int delta) {
        // Ignored when pull-down is off or a refresh is running. An upward move also cannot start
        // a pull from zero.
        if (!mEnablePullDown || mRefreshing || (mPullDistance == 0 && delta <= 0)) {
            return false;
        }
        // Upward moves shrink an active pull but never below zero. For example, 40 plus -50 gives
        // 0, which collapses the header.
        mPullDistance = Math.max(0, mPullDistance + delta);
        setHeaderHeight(mPullDistance / 2);
        updateHeader();
        return true;
    }

    @Override
    public boolean onListViewBottomAndPullUp(int delta) {
        // Overscrolling past the bottom tries load-more without waiting for scrolling to stop, and
        // the move is never claimed.
        autoFetchMore();
        return false;
    }

    @Override
    public boolean onMotionDown(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onMotionUp(MotionEvent ev) {
        // No pull is in progress, which is always the case during a refresh because pulls are
        // blocked then, so the release is not claimed.
        if (mPullDistance <= 0) {
            return false;
        }
        // Past the threshold, the header stays open and a refresh starts. Otherwise it snaps shut
        // at once.
        if (isOverHeader()) {
            startRefresh();
        } else {
            mPullDistance = 0;
            setHeaderHeight(0);
            updateHeader();
        }
        return true;
    }
}
