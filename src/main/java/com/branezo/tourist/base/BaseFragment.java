/*
 * Shared base for fragments: it sets the host window's keyboard mode when the view is created,
 * starts other activities with a left-slide transition, and updates a PullDownView after a paged
 * load. The paging helpers treat page 1 as a pull-down refresh and any later page as load-more.
 * Callers should pass the same page number to setPullDownViewState, setErrorHttpChangeUI,
 * setNoDataChangeUI and changeDataInRefresh so the list, the footer and the spinner stay in step.
 */
package com.branezo.tourist.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ViewAnimator;

import com.branezo.tourist.R;
import com.branezo.tourist.view.PullToRefresh.PullDownView;

import java.util.List;

public class BaseFragment extends Fragment {
    /**
     * 重写系统onCreateView 時解決鍵盤擋布局問題
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the keyboard on entry and uses pan mode so a focused field is scrolled into view
        // rather than covered; this sets the host activity's window, so it applies to the whole
        // activity, not only this fragment.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Returns whatever the superclass gives, so a subclass that overrides this must inflate
        // and return its own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    public void goToOther(Class<?> clazz) {

        Intent intent = new Intent(getActivity(), clazz);
        getActivity().startActivity(intent);
        // Must follow startActivity directly so the slide animation replaces the default
        // transition for this launch.
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    public void goToOther(Intent intent) {
        getActivity().startActivity(intent);
        getActivity(). overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

    }
    /**
     * 跳转携带数据
     * @param intent
     * @param resultcode
     */
    public void goToOtherForResult (Intent intent,int resultcode){
        // The request is started through the activity, so the result comes back to the activity's
        // onActivityResult with resultcode as the request code.
        getActivity().startActivityForResult(intent,resultcode);
        getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    /**
     * @param adapter
     * @param totalPage
     * @param pullDownView
     * @param requestPage
     * @param currentPage
     */
    public void setPullDownViewState(BaseAdapter adapter, int totalPage, PullDownView pullDownView, int requestPage, int currentPage) {
        // 当记录数不大于请求条数时隐藏上拉加载
        adapter.notifyDataSetChanged();
        // The footer shows only while more pages remain; with totalPage 3, a requestPage of 3
        // hides it and a requestPage of 2 shows it.
        if (totalPage <= requestPage) {
            pullDownView.setHideFooter();
        } else {
            pullDownView.setShowFooter();
        }
        // 判断是刷新还是加载更多
        if (currentPage == 1) {
            // Page 1 means the load came from pull-down refresh, so the refresh spinner is
            // stopped; any other page stops the load-more indicator instead.
            pullDownView.RefreshComplete();
        } else {
            pullDownView.notifyDidMore();
        }
    }

    /**
     * @param pageNow
     * @param pullDownView
     * 错误页面的样式变换
     */
    public void setErrorHttpChangeUI(int pageNow, PullDownView pullDownView) {

        // 判断是刷新还是加载更多
        if (pageNow == 1) {
            pullDownView.RefreshComplete();
        } else {
            pullDownView.notifyDidMore();
        }

    }
    /**
     * @param adapter
     * @param pageNow
     * @param pullDownView
     * @param viewAnimator
     * 没有数据时：结束刷新或加载更多，第一页才显示暂无数据，已加载的保留
     */
    public void setNoDataChangeUI(BaseAdapter adapter, int pageNow, PullDownView pullDownView, ViewAnimator viewAnimator) {
        adapter.notifyDataSetChanged();
        // Reuses the error path to stop whichever spinner is running.
        setErrorHttpChangeUI(pageNow, pullDownView);
        if (pageNow == 1) {
            // Child 1 is the "no data" view, shown only for page 1; on later pages the rows
            // already loaded stay visible.
            viewAnimator.setDisplayedChild(1);
        }
    }
    /**
     * @param currentPage
     * @param list
     * 当下拉刷新时去更换数据
     */
    public void changeDataInRefresh(int currentPage, List list) {
        // 刷新第一页时清空旧数据
        if (currentPage == 1) {
            // Only page 1 clears the list, so refreshed results replace the old rows; for later
            // pages the list is left as is and new rows are appended.
            list.clear();
            return;
        }

    }
}
