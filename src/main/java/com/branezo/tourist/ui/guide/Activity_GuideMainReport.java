/*
 * Shows the manager's daily reports as a paged list with pull-down refresh and pull-up loading.
 * setData requests the current page and row count for the manager id held by MyApplication. Each
 * result is appended to dataList, and the whole list is handed to the adapter. onRefresh resets
 * the page to 1 and onMore advances it, and a failed request steps the page back. The inherited
 * helpers setPullDownViewState, setNoDataChangeUI and setErrorHttpChangeUI receive the page and
 * pull-down view to update the screen state.
 */
package com.branezo.tourist.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.FragmentMsgReportAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 功能：日情上报
 */
public class Activity_GuideMainReport extends BaseActivity implements PullDownView.OnPullDownListener,View.OnClickListener{

    //声明ViewAnimator
    private ViewAnimator viewAnimator;
    //无数据的状态
    private RelativeLayout relativelayout_nodata;
    //第几页
    private int page,rows;
    //声明PullDownView-刷新上拉显示更多控件
    private PullDownView pullDownView;
    //声明listView
    private ScrollOverListView listView;
    //声明adapter
    private FragmentMsgReportAdapter adapter;
    //存储展示的数据
    private ArrayList<String> data=new ArrayList<>();
    /**
     * Rows from every page loaded so far; it is cleared only when a page-1 result arrives.
     */
    private ArrayList<HashMap<String,String>> dataList=new ArrayList<>();

    private String managerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidemainreport);

        // Paging starts at page 1 with 10 rows per request; both are sent as strings.
        page=1;
        rows=10;

        managerId=((MyApplication)getApplication()).getManagerId();

        init();
        // The pull listener is registered before the first load, so refresh and load-more gestures
        // all go through setData.
        initPullToRefresh();
        setData();

    }

    private void init(){
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.header_title)).setText("日情上报");
        pullDownView=(PullDownView)findViewById(R.id.pullDown);
        listView= (ScrollOverListView) pullDownView.getListView();
        listView.setFooterDividersEnabled(false);
        viewAnimator=(ViewAnimator)findViewById(R.id.ViewAnimator);
        relativelayout_nodata=(RelativeLayout)findViewById(R.id.relativelayout_nodata);
        relativelayout_nodata.setOnClickListener(this);
        adapter=new FragmentMsgReportAdapter(this,data);
        listView.setAdapter(adapter);
    }

    /** 初始化下拉刷新 **/
    private void initPullToRefresh() {
        pullDownView.enableAutoFetchMore(true, 2);// 底部显示条数可配置及是否自动填充功能
        pullDownView.setOnPullDownListener(this);
    }

    /**
     * 设置数据
     */
    public void setData() {
        // Switches the animator back to its first child before every request, including retries
        // from the no-data view.
        viewAnimator.setDisplayedChild(0);
        WebserviceImpl webService = new WebserviceImpl();
        webService.guideReportList(managerId, page + "", rows + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("result"+result);
                // Page 1 replaces the list and later pages append to it. For example, two pages of
                // 10 leave 20 rows.
                if (page==1)dataList.clear();
                JSONObject jsonObject=JSONObject.parseObject(result);
                JSONArray array=JSONArray.parseArray(jsonObject.getString("list"));
                // An absent or empty list goes to the no-data helper together with the current
                // page instead of updating the adapter.
                if (Utils.isnotNull(array) && array.size()>0){
                    for (int i=0;i<array.size();i++){
                        HashMap<String,String> map=new HashMap<>();
                        JSONObject obj=JSONObject.parseObject(array.get(i).toString());
                        map.put("content", obj.getString("content"));
                        map.put("time", obj.getString("time"));
                        map.put("strokeNumber", obj.getString("strokeNumber"));
                        map.put("itemName", obj.getString("itemName"));
                        map.put("images", obj.getString("images")==null?"":obj.getString("images"));
                        map.put("mattersType", obj.getString("mattersType"));
                        dataList.add(map);
                    }
                    adapter.setDataList(dataList);
                    // The total is parsed from its string form with Integer.valueOf. The helper
                    // receives that total, the number of rows loaded so far and the page, for
                    // example 25, 20 and 2.
                    setPullDownViewState(adapter, Integer.valueOf(jsonObject.getString("total")),pullDownView, dataList.size(), page);
                }else {
                    setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                setErrorHttpChangeUI(page,pullDownView);
                // Undoing the increment made by onMore makes the next load-more ask for the same
                // page again. For example, a failure on page 3 sets the page back to 2; page 1 is
                // never lowered.
                if (page>1){
                    page--;
                }
            }
        });
    }

    /**
     * 下拉刷新方法
     */
    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, so the callback clears dataList before adding rows.
        page=1;
        setData();
    }

    /**
     * 上拉加载更多方法
     */
    @Override
    public void onMore() {
        // The page is raised before the request and is lowered again only by onError.
        page++;
        setData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Tapping the no-data view repeats the request for the current page without changing
            // it.
            case R.id.relativelayout_nodata:
                setData();
                break;
        }
    }
}
