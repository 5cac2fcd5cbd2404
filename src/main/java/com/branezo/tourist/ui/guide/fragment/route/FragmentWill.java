/*
 * Shows a paged, searchable list of guide items for the current manager and opens a detail screen
 * with the ROUTEWILL state when a row is tapped. setDataUpdate sends one request and its callback
 * appends one ModerInfo per JSON entry to the shared list data, then passes the list to the
 * adapter and inherited helpers. onCreateView only builds the views, and the first request comes
 * from onResume, which also sets page and rows. search, onRefresh and onMore change page and
 * keyword before fetching, and a failed request for a later page steps page back. A
 * BroadcastReceiver field can also replace the whole list from an intent.
 */
package com.branezo.tourist.ui.guide.fragment.route;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.FragmentNowAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.guide.RouteDetailsActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FragmentWill extends BaseFragment implements PullDownView.OnPullDownListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String ACTIONSELECT = "com.branezo.tourist.ui.guide.fragment.route.fragmentwill.select";
    private View view;
    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;
    private FragmentNowAdapter adapter;
    /**
     * Backs the adapter; rows from every loaded page are appended to this list.
     */
    private List<ModerInfo> data = new ArrayList<ModerInfo>();
    /**
     * Not set when the view is created; onResume sets page and rows before the first request.
     */
    private int page;
    private int rows;
    private String keyword = "";
    private ViewAnimator viewAnimator;
    // NoData气泡
    private RelativeLayout relativelayout_nodata;
    //接收路线消息
    private BroadcastReceiver myFrgmentWillReceiver = new BroadcastReceiver() {
        // Clears the old list, then points data at the list from the "data" extra, so later
        // fetches append to it. The footer is hidden when total is no greater than the list size,
        // e.g. total "5" with 5 items.
        @Override public void onReceive(Context context, Intent intent) {
            data.clear();
            data = (ArrayList) intent.getSerializableExtra("data");
            String total = intent.getStringExtra("total");
            if(Integer.valueOf(total)<=data.size()){
                pullDownView.setHideFooter();
            }
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_now_layout, container, false);
        // init must run first because initPullToRefresh uses the pull-down view that init looks
        // up.
        init();
        initPullToRefresh();
        return view;
    }

    /**
     * Unlike the other route lists, this does not set page or rows; onResume does that before the
     * first request.
     */
    private void init() {
        viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
        relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
        relativelayout_nodata.setOnClickListener(this);

        pullDownView = (PullDownView) view.findViewById(R.id.now_pullDownView);
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        refreshListView.setFooterDividersEnabled(false);
        // The adapter is built over the same data list that the callbacks fill.
        adapter = new FragmentNowAdapter(getActivity(), data, 1);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts at page 1 with 10 rows and reloads with the current keyword; this
        // also gives the first load after onCreateView.
        page = 1;
        rows = 10;
        setDataUpdate(keyword);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void search(String s) {
        // Stored so that later refreshes and load-more requests keep the same filter.
        keyword = s;
        page = 1;
        setDataUpdate(keyword);
    }

    public void setDataUpdate(String name) {
        //初始化页面的懒加载
        viewAnimator.setDisplayedChild(0);

        WebserviceImpl webservice = new WebserviceImpl();
        String managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
        webservice.guideItemList(managerId, "2", page+"", rows+"", name, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("导游数据--Will-->"+result);
                // Runs with the current page and list before the new rows below are appended.
                changeDataInRefresh(page,data);
                JSONObject jsonObject = JSONObject.parseObject(result);
                JSONArray array =  JSONArray.parseArray(jsonObject.getString("list"));
                if(Utils.isnotNull(array) && array.size()>0){
                    for (int i=0;i<array.size();i++){
                        JSONObject object = JSONObject.parseObject(array.get(i).toString());
                        ModerInfo info = new ModerInfo();
                        info.setName(object.getString("name"));
                        info.setContent(object.getString("remark"));
                        info.setItemId(object.getString("itemId"));
                        info.setState(object.getString("state"));
                        info.setType(object.getString("type"));
                        info.setStateType(object.getString("status"));
                        // Any abnormal value other than "0", including a missing one, marks the
                        // item as warned.
                        info.setIsWarn(!"0".equals(object.getString("abnormal")));
                        info.setIsReception(false);
                        info.setTime(object.getString("date"));
                        data.add(info);
                    }
                    adapter.setData(data);
                    // Gets the server total and the row count now held, e.g. total 15 with 10 rows
                    // after page 1.
                    setPullDownViewState(adapter,Integer.valueOf(jsonObject.getString("total")),pullDownView,data.size(),page);
                }else{
                    setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // The list is emptied and redrawn on failure, so no stale rows remain visible.
                data.clear();
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                setErrorHttpChangeUI(page,pullDownView);
                // Steps back so the next onMore asks for the failed page again: a failure on page
                // 2 leaves page at 1.
                if(page>1){
                    page--;
                }
            }
        });
    }

    /**
     * 初始化 下拉刷新
     */
    private void initPullToRefresh() {
        pullDownView.enableAutoFetchMore(true,2);
        // Registers this fragment for pull events; the footer starts hidden and the header shown.
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideFooter();
        pullDownView.setShowHeader();
    }

    @Override
    public void onMore() {
        // Raised before the request; onError lowers it again if the request fails.
        page++;
        setDataUpdate(keyword);
    }

    @Override
    public void onRefresh() {
        page=1;
        setDataUpdate(keyword);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one to index data. Items flagged isNoData open nothing,
        // and the others open the detail screen with the ROUTEWILL state.
        if(!data.get(position-1).isNoData()) {
            Intent intent = new Intent(getActivity(), RouteDetailsActivity.class);
            intent.putExtra("itemId", data.get(position-1).getItemId());
            intent.putExtra("type", data.get(position-1).getType());
            intent.putExtra("isWarn", data.get(position-1).isWarn());
            intent.putExtra("state",RouteDetailsActivity.ROUTEWILL);
            goToOther(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativelayout_nodata:
                // A tap on the no-data view repeats the same page and keyword.
                setDataUpdate(keyword);
                break;
        }
    }
}
