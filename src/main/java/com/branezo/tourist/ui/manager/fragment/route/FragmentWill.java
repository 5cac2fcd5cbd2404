/*
 * Shows a manager's upcoming trips as a paged pull-to-refresh list and opens a trip's details when
 * a row is tapped. setDataUpdate reads the filters from static fields of ManagerMainActivity,
 * requests one page with list kind "2" and appends the parsed rows to the data list shared with
 * the adapter. onResume, onRefresh, onMore, search and the no-data view set page before calling
 * it. While the fragment is resumed, a local broadcast with ACTIONSELECT can replace the whole
 * list; the receiver is registered in onResume and removed in onPause.
 */
package com.branezo.tourist.ui.manager.fragment.route;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.FragmentNowAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.ui.manager.ManagerRouteDetailsActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.util.dialog.ShowCountDownDialog;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 描述：管家 行程 即将出团
 */
public class FragmentWill extends BaseFragment implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private View view;
    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;
    /**
     * Shared by the adapter, the network callbacks and onItemClick; the broadcast receiver
     * replaces it with the list from its intent.
     */
    private List<ModerInfo> data = new ArrayList<>();
    private FragmentNowAdapter adapter;
    private ViewAnimator viewAnimator;
    public static final String ACTIONSELECT = "com.branezo.tourist.ui.manager.fragment.route.fragmentwill.select";
    private RelativeLayout relativelayout_nodata;//无数据界面
    private String itemType = "";
    private String cityName = "";
    private String startDate = "";
    private String endDate = "";
    private TextView tvSearch;

    /**
     * Set to true once any filter is non-empty; nothing in this class sets it back to false.
     */
    private boolean searchState = false;
    private String thema = "";//搜索关键字

    /**
     * page is 1-based: onMore raises it before loading and a failed later page lowers it back, so
     * the next onMore retries that page.
     */
    private int page;//第多少页
    private int rows;//每页条数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_manager_now_layout, container, false);

        init();
        initPullToRefresh();

        return view;
    }

    private void init(){
        /**顶部搜索**/
        tvSearch = (TextView) view.findViewById(R.id.tv_search);
        tvSearch.setVisibility(View.GONE);

        relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
        relativelayout_nodata.setOnClickListener(this);

        viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);

        pullDownView = (PullDownView) view.findViewById(R.id.now_pullDownView);
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        // Turns off divider drawing around list footers.
        refreshListView.setFooterDividersEnabled(false);

        // The adapter gets 1 as its third argument, where FragmentNow passes ROUTE (0).
        adapter = new FragmentNowAdapter(getActivity(),data,1);
        refreshListView.setAdapter(adapter);

        refreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume restarts from page 1 with 10 rows and the last search term.
        page = 1;
        rows = 10;

        IntentFilter filter = new IntentFilter();
        filter.addAction(FragmentWill.ACTIONSELECT);
        // Registered here and removed in onPause, so broadcasts reach the receiver only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myFrgmentWillReceiver, filter);

        LogUtil.e("onResume");
        setDataUpdate(thema);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myFrgmentWillReceiver);
    }
    /**
     * 广播更新数据源
     */
    private BroadcastReceiver myFrgmentWillReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The old list is emptied before the field is pointed at the intent's list; later
            // pages append to that new list.
            data.clear();
            data = (ArrayList<ModerInfo>) intent.getSerializableExtra("data");
            String total = intent.getStringExtra("total");
            LogUtil.e("广播---》" + String.valueOf(data) + "数量---" + total);

            // Hides the footer once the rows received cover "total", e.g. total "8" with 8 rows; a
            // missing or non-numeric total makes Integer.valueOf throw.
            if(Integer.valueOf(total) <= data.size()){
                pullDownView.setHideFooter();
            }


            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    };

    public void setDataUpdate(final String thema){
        // Shown before each request and hidden in onResult.
        ShowCountDownDialog.showDialog(getActivity(), "正在加载", "加载失败", 0);
        itemType = ManagerMainActivity.itemType;
        cityName = ManagerMainActivity.cityName;
        startDate = ManagerMainActivity.regionStartDate;
        endDate = ManagerMainActivity.regionEndDate;


        // Any one filter passing Utils.isnotNull shows the count label; with all four empty it is
        // hidden.
        if(Utils.isnotNull(itemType) || Utils.isnotNull(cityName) || Utils.isnotNull(startDate) || Utils.isnotNull(endDate)){//筛选后显示顶部搜索信息
            searchState = true;
            tvSearch.setVisibility(View.VISIBLE);
        }else{
            tvSearch.setVisibility(View.GONE);
        }

        WebserviceImpl webservice= new WebserviceImpl();

        MyApplication myApplication= ((MyApplication) getActivity().getApplication());
        String managerId =myApplication.getManagerId();

        // List kind "2" is sent where FragmentNow sends "1"; the keyword, page, rows and the four
        // filters follow.
        webservice.managerItemList(managerId, "2", "" + page, "" + rows, thema, itemType, cityName, startDate, endDate, new WebService.HttpResponseListener() {
            @Override
            public void onError(Call call,Exception e) {
                // If page 1 fails, animator child 1 is shown; a later page steps back, e.g. page 4
                // fails, becomes 3, and the next onMore asks for 4 again.
                setErrorHttpChangeUI(page, pullDownView);
                if (page == 1) {
                    viewAnimator.setDisplayedChild(1);
                } else {
                    page--;
                }
            }

            @Override
            public void onResult(String result) {
                LogUtil.e("即将出团--->"+result);
                ShowCountDownDialog.hideDialog();
                // Receives the current page and the list before this response's rows are appended.
                changeDataInRefresh(page, data);

                JSONObject oresult = JSONObject.parseObject(result);
                /**获取数据条数**/
                JSONArray olists = JSONArray.parseArray(oresult.getString("list"));
                // A null or empty "list" takes the no-data path below.
                if (olists != null && olists.size() > 0) {
                    viewAnimator.setDisplayedChild(0);//正常
                    for (int i = 0; i < olists.size(); i++) {
                        JSONObject object = JSONObject.parseObject(olists.get(i).toString());
                        ModerInfo moderInfo = new ModerInfo();
                        moderInfo.setName(object.getString("name"));//设置 行程名
                        moderInfo.setContent(object.getString("remark"));
                        moderInfo.setItemId(object.getString("itemId"));
                        moderInfo.setState(object.getString("state"));
                        moderInfo.setType(object.getString("type"));
                        moderInfo.setStateType(object.getString("status")); //设置路线状态
                        // Only the exact string "0" clears the warning; any other value or a
                        // missing field marks the trip as abnormal.
                        if ("0".equals(object.getString("abnormal"))) {//设置异常显示
                            moderInfo.setIsWarn(false);
                        } else {
                            moderInfo.setIsWarn(true);
                        }
                        moderInfo.setIsReception(false);
                        moderInfo.setTime(object.getString("date"));
                        data.add(moderInfo);
                    }

                    if(searchState) {
                        // The label falls back to 0 when "total" is empty; the paging call below
                        // still parses "total" itself.
                        String count = "0";
                        if (Utils.isnotNull(oresult.getString("total"))){
                            count = oresult.getString("total");
                        }
                        tvSearch.setText("共搜索到" + count + "个行程");
                    }
                    adapter.setData(data);//填充数据
                    // Passes the server total, the row count after appending and the page; a
                    // missing or non-numeric total makes Integer.valueOf throw.
                    setPullDownViewState(adapter, Integer.valueOf(oresult.getString("total")), pullDownView, data.size(), page);

                }else{
                    if(searchState) {
                        tvSearch.setText("共搜索到0个行程");
                    }
                    setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                }
            }
        });
    }

    /**设置刷新或者下拉的UI**/
    private void initPullToRefresh() {
        // Enables automatic fetch-more with the argument 2 and routes onRefresh and onMore here;
        // the footer starts hidden.
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideFooter();
    }

    @Override
    public void onMore() {
        // Advances the cursor before loading; onError steps it back if this page fails.
        page++;
        setDataUpdate(thema);
    }

    @Override
    public void onRefresh() {
        // A pull-down refresh always starts over from the first page.
        page = 1;
        setDataUpdate(thema);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions run one ahead of data indices, so position 1 opens data.get(0); rows flagged
        // isNoData open nothing.
        if (!data.get(position-1).isNoData()) {
            Intent intent = new Intent(getActivity(), ManagerRouteDetailsActivity.class);
            intent.putExtra("itemId", data.get(position-1).getItemId());
            intent.putExtra("type", data.get(position-1).getType());
            intent.putExtra("isWarn",data.get(position-1).isWarn());
            intent.putExtra("state",ManagerRouteDetailsActivity.ROUTEWILL);
            goToOther(intent);
        }
    }

    /**
     * 搜索
     * @param thema 搜索关键字
     */
    public void search(String thema){
        // Stores the term for refresh, load-more and resume, and restarts paging at page 1.
        this.thema = thema;
        page = 1;
        setDataUpdate(thema);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativelayout_nodata:
                // Switches back to the list child, restarts at page 1, calls autoRefresh on the
                // pull view and then loads.
                viewAnimator.setDisplayedChild(0);
                page = 1;
                pullDownView.autoRefresh();

                setDataUpdate(thema);
                break;
            default:
                break;
        }
    }
}
