/*
 * Fragment base that inflates the layout given by setContentView and calls lazyLoad once per
 * created view, at the first moment the view exists and the fragment is marked visible. Both
 * onCreateView and setUserVisibleHint run the same check, since either may come last.
 */
package com.branezo.tourist.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载 Fragment：视图已创建且对用户可见时才调用一次 lazyLoad()
 */
public abstract class LazyLoadFragment extends Fragment {
    private View view;
    private boolean isInit = false;
    private boolean isLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(setContentView(), container, false);
        isInit = true;
        isCanLoadData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May run before onCreateView, when isInit is false; the load then waits for the view.
        isCanLoadData();
    }

    private void isCanLoadData() {
        if (isInit && !isLoad && getUserVisibleHint()) {
            isLoad = true;
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
        // Reset so a recreated view triggers lazyLoad again.
        isLoad = false;
    }

    /** lazyLoad() 已调用且视图仍在 */
    protected boolean isLoaded() {
        return isLoad;
    }

    protected View getContentView() {
        return view;
    }

    protected View findViewById(int id) {
        return view == null ? null : view.findViewById(id);
    }

    /** 布局 id */
    protected abstract int setContentView();

    /** 第一次对用户可见时加载数据 */
    protected abstract void lazyLoad();
}
