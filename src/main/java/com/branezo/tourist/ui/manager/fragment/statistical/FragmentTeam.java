/*
 * Shows the team-size ranking in a WebView and loads its figures for the current manager and date
 * range. lazyLoad calls initView, which loads the page and registers a finished-loading callback.
 * That callback calls setData, which requests method "item.num" and hands the response and a date
 * label to the page's script. Pull-to-refresh and refreshData trigger setData again, and the
 * static cancelRefresh ends the spinner whether the request succeeds or fails.
 */
package com.branezo.tourist.ui.manager.fragment.statistical;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import com.branezo.tourist.Config;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.LazyLoadFragment;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.ToastUtils;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.view.CustomSwipeToRefresh;
import com.branezo.tourist.web.MyWebViewClientThree;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/** 团队人数排行
 */
public class FragmentTeam extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener {

    private String managerId = "";
    /**
     * Static and public: the WebView assigned by the most recent initView is the one every access
     * reaches.
     */
    public static WebView webview_customer;
    private static CustomSwipeToRefresh customSwipeToRefresh;
    /**
     * Both dates default to empty, so requests send empty values and the page gets an empty label
     * until refreshData sets a range.
     */
    private String startDate= "";
    private String endDate= "";



    @Override
    protected int setContentView() {
        return R.layout.frame_team_rank_layout;
    }


    @Override
    protected void lazyLoad() {
        initView();
    }

    public void initView() {
        managerId = ((MyApplication) getActivity().getApplication()).getManagerId();
        webview_customer = (WebView) findViewById(R.id.webview_customer);
        customSwipeToRefresh = (CustomSwipeToRefresh) findViewById(R.id.refresh_web_activity);
        customSwipeToRefresh.setEnabled(true);
        customSwipeToRefresh.setOnRefreshListener(this);
        webview_customer.loadUrl(Constant.MANAGETEAM);
        // The callback passed here starts the first setData, so data is sent only once the page
        // has finished loading.
        Utils.initWebViewThree(webview_customer, getActivity(), MyWebViewClientThree.getInstance(new MyWebViewClientThree.OnWebviewPageFinished() {
            @Override
            public void onFinished() {
                LogUtil.e("Team--------------------------->onFinished");
                setData();
            }
        }));

    }

    public void setData() {
        String statDate = "";
        // A label exists only when both dates are non-empty: "S" and "E" produce "S 至 E";
        // otherwise the page receives an empty string.
        if (!startDate.isEmpty() && endDate != null && !endDate.isEmpty()) {
            statDate = startDate + " 至 " + endDate;
        }
        final String finalStatDate = statDate;
        OkHttpUtils.get()
                .url(Config.BASEURL + "rest/management")
                .addParams("method", "item.num")
                .addParams("format", "json")
                .addParams("startDate", startDate)
                .addParams("endDate", endDate)
                .addParams("managerId", managerId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The spinner is cleared on failure as well as success, and a long toast
                        // tells the user to retry.
                        cancelRefresh();
                        ToastUtils.showLongToast("数据加载出错，请稍后重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        cancelRefresh();
                        // The response is inserted unchanged as the argument to the page's
                        // getData, followed by the quoted label for setStatDate.
                        webview_customer.loadUrl("javascript:getData(" + response + ")");
                        webview_customer.loadUrl("javascript:setStatDate('" + finalStatDate + "')");
                    }
                });
    }

    @Override
    public void onRefresh() {
        setData();
    }

    public static void cancelRefresh() {
        customSwipeToRefresh.setRefreshing(false);
    }

    /**
     * Saves the range and requests at once only when isLoaded is true; otherwise the next setData
     * call uses it.
     */
    public void refreshData(String startDate,String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        if (isLoaded()) setData();
    }

}
