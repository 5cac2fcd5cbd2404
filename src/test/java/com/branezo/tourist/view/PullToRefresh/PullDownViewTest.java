package com.branezo.tourist.view.PullToRefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Robolectric with the framework Application, so no Application class from the manifest runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullDownViewTest {

    private PullDownView view;
    private ArrayAdapter<String> adapter;
    private int refreshes;
    private int mores;
    private View header;
    private View footer;

    @Before
    public void setUp() {
        // The themed context lets the header and footer layouts resolve their theme attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_DeviceDefault_Light);
        view = new PullDownView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList("a", "b", "c")));
        ScrollOverListView list = view.getListView();
        list.setAdapter(adapter);
        view.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onMore() {
                mores++;
            }
        });
        // Auto fetch is on, so the tests can reach the end of the list and get onMore without a
        // tap.
        view.enableAutoFetchMore(true, 2);
        // Adding the header and footer wraps the adapter. Position 0 is the header and the last
        // position is the footer.
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
        header = wrapped.getView(0, null, list);
        footer = wrapped.getView(wrapped.getCount() - 1, null, list);
    }

    private String headerText() {
        return ((TextView) header.findViewById(R.id.pull_down_view_header_text)).getText().toString();
    }

    private String footerText() {
        return ((TextView) footer.findViewById(R.id.pull_down_view_footer_text)).getText().toString();
    }

    private int footerVisibility() {
        return footer.findViewById(R.id.pull_down_view_footer_content).getVisibility();
    }

    private boolean headerHidden() {
        // The header counts as hidden when its top padding is exactly minus its content height.
        int height = header.findViewById(R.id.pull_down_view_header_content).getLayoutParams().height;
        return header.getPaddingTop() == -height;
    }

    /**
     * A pull is a drag followed by a release. Whether to refresh is decided on the release.
     */
    private void pull(int distance) {
        view.onListViewTopAndPullDown(distance);
        view.onMotionUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void listHasHeaderAndFooterOutsideTheRows() {
        ListView list = view.getListView();
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        // 3 rows plus the header and the footer.
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(headerHidden());
        assertEquals(View.GONE, footerVisibility());
    }

    @Test
    public void footerShowsAndHides() {
        view.setShowFooter();
        assertEquals(View.VISIBLE, footerVisibility());
        assertEquals("加载更多", footerText());
        view.setHideFooter();
        assertEquals(View.GONE, footerVisibility());
    }

    @Test
    public void pullPastHeaderRefreshesOnceUntilComplete() {
        // A pull of 40 stays under the refresh threshold. A pull of 1000 is well past it.
        pull(40);
        assertEquals("a short pull springs back", 0, refreshes);
        assertTrue(headerHidden());

        pull(1000);
        assertEquals(1, refreshes);
        assertEquals("正在刷新...", headerText());
        assertTrue(!headerHidden());
        // Pulls are ignored while refreshing, until RefreshComplete is called.
        pull(1000);
        assertEquals("no second refresh while refreshing", 1, refreshes);

        // Completing hides the header and resets its text, so the next pull can refresh again.
        view.RefreshComplete();
        assertTrue(headerHidden());
        assertEquals("下拉刷新", headerText());
        pull(1000);
        assertEquals(2, refreshes);
    }

    @Test
    public void autoRefreshCallsOnRefresh() {
        view.autoRefresh();
        // A second autoRefresh during a running refresh does not call onRefresh again.
        view.autoRefresh();
        assertEquals(1, refreshes);
        assertEquals("正在刷新...", headerText());
        view.setShowFooter();
        // A negative distance is an upward pull at the bottom. Loading more is blocked while a
        // refresh runs.
        view.onListViewBottomAndPullUp(-20);
        assertEquals("no more while refreshing", 0, mores);
    }

    @Test
    public void reachingTheEndLoadsMoreOnlyWithFooterShown() {
        // A hidden footer means there is nothing more to load, so reaching the end is ignored.
        view.onListViewBottomAndPullUp(-20);
        assertEquals("footer hidden: nothing more to load", 0, mores);

        view.setShowFooter();
        view.onListViewBottomAndPullUp(-20);
        // The second call comes while still loading and is ignored. notifyDidMore allows the next
        // load.
        view.onListViewBottomAndPullUp(-20);
        assertEquals(1, mores);
        assertEquals("加载中...", footerText());

        view.notifyDidMore();
        assertEquals("加载更多", footerText());
        view.onListViewBottomAndPullUp(-20);
        assertEquals(2, mores);
    }

    @Test
    public void autoFetchOffStillAllowsTappingTheFooter() {
        // Without auto fetch, reaching the end does nothing, but a click on the footer still calls
        // onMore.
        view.enableAutoFetchMore(false, 2);
        view.setShowFooter();
        view.onListViewBottomAndPullUp(-20);
        assertEquals(0, mores);
        footer.findViewById(R.id.pull_down_view_footer_content).performClick();
        assertEquals(1, mores);
    }

    @Test
    public void baseFragmentPagingState() {
        BaseFragment fragment = new BaseFragment();

        // 第1页：还有更多
        view.autoRefresh();
        // Across the three calls, 25 is the total and the fourth argument is the count loaded so
        // far. 10 or 20 of 25 keeps the footer, and the call also ends the running refresh.
        fragment.setPullDownViewState(adapter, 25, view, 10, 1);
        assertTrue(headerHidden());
        assertEquals(View.VISIBLE, footerVisibility());

        // 第2页加载中，返回后仍有更多
        view.onListViewBottomAndPullUp(-20);
        assertEquals(1, mores);
        fragment.setPullDownViewState(adapter, 25, view, 20, 2);
        assertEquals("加载更多", footerText());
        assertEquals(View.VISIBLE, footerVisibility());

        // 第3页：全部加载完
        view.onListViewBottomAndPullUp(-20);
        // With 25 of 25 loaded the footer is hidden, so the next end-of-list pull loads nothing.
        fragment.setPullDownViewState(adapter, 25, view, 25, 3);
        assertEquals(View.GONE, footerVisibility());
        view.onListViewBottomAndPullUp(-20);
        assertEquals(2, mores);

        // 出错时也结束加载状态
        view.setShowFooter();
        view.onListViewBottomAndPullUp(-20);
        // An error on a later page ends the loading state and restores the footer text.
        fragment.setErrorHttpChangeUI(4, view);
        assertEquals("加载更多", footerText());
    }

    @Test
    public void draggingDownFromTheTopOfTheListRefreshes() {
        // Real measure and layout give the list a size and a top edge to drag from.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        ScrollOverListView list = view.getListView();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Fifteen moves of 20 px each, 300 px in all, take the drag past the release threshold.
        for (int y = 120; y <= 400; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertEquals("松开刷新", headerText());
        // Releasing past the threshold starts the refresh and calls onRefresh once.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(1, refreshes);
        assertEquals("正在刷新...", headerText());
    }
}
