/*
 * Shows a paged, pull-to-refresh list of audit messages for the current manager, fetched from the
 * web service, with the server's total count in a label. onCreateView finds the views and wires
 * the listeners. onResume, search, onRefresh and the retry tap each reset page to 1 and call
 * setDataUpdate, while onMore moves page forward. setDataUpdate reads page, rows and the shared
 * data list both when it sends the request and in its callback. The same list therefore feeds the
 * adapter across pages, and a failed later page steps page back so that the next pull asks for it
 * again.
 */
package com.branezo.tourist.ui.manager.fragment.message;

import android.os.Bundle;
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
import com.branezo.tourist.adapter.FragmentAuditAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class FragmentAudit extends BaseFragment implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener,View.OnClickListener{
    private View view;
    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;
    private FragmentAuditAdapter adapter;
    /**
     * Shared with the adapter from construction; each successful response appends one map per row,
     * keyed by the JSON field names.
     */
    private List<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
    /**
     * page is 1-based and rows is the fixed page size of 10 set in init; both are sent as strings,
     * so page 3 sends "3" and "10".
     */
    private int page,rows;
    private String total;
    /**
     * Kept so that onMore, onRefresh and the retry tap reuse the last search term; empty means no
     * term was given.
     */
    private String personName = "";//搜索关键字
    private RelativeLayout relativelayout_nodata;
    private TextView message_audit_num;
    private ViewAnimator viewAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_audit_layout, container, false);
        // init must run first because initPullToRefresh uses the pullDownView that init looks up.
        init();
        initPullToRefresh();
        return view;
    }

    private void init(){
        page = 1;
        rows = 10;
        message_audit_num = (TextView) view.findViewById(R.id.message_audit_num);
        relativelayout_nodata = (RelativeLayout)view.findViewById(R.id.relativelayout_nodata);
        relativelayout_nodata.setOnClickListener(this);

        viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
        pullDownView = (PullDownView)view.findViewById(R.id.message_audit_pullDownView);
        refreshListView = (ScrollOverListView)pullDownView.getListView();
        refreshListView.setFooterDividersEnabled(false);
        // The adapter gets the same list instance that setDataUpdate later appends to.
        adapter = new FragmentAuditAdapter(getActivity(),data);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads from the first page with the stored term.
        page = 1;
        setDataUpdate(personName);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 手动搜索
     * @param personName
     */
    public void search(String personName){
        // Storing the term lets later paging reuse it, and resetting page makes the search start
        // at the first page.
        this.personName = personName;
        page = 1;
        setDataUpdate(personName);
    }

    public void setDataUpdate(String personName){
        WebserviceImpl webservice = new WebserviceImpl();
        // Read on every load, so the fragment must be attached to an activity when a request
        // starts.
        String managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
        webservice.managerMessageAudit(managerId, page + "", rows + "", personName, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String json) {
                LogUtil.e("历史出团--->" + json);
                // Receives the current page and the list before any rows from this response are
                // appended.
                changeDataInRefresh(page,data);
                JSONObject jsonObject = JSONObject.parseObject(json);
                // A total of 25 gives the label "25条".
                total = jsonObject.getString("total") + "条";
                message_audit_num.setText(total);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                // A missing or empty list takes the no-data branch, and data gets nothing new.
                if(array!=null && array.size()>0){
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = JSONObject.parseObject(array.get(i).toString());
                        HashMap<String,String> map = new HashMap<String, String>();
                        map.put("name", object.getString("name"));
                        map.put("itemId", object.getString("itemId"));
                        map.put("time", object.getString("time"));
                        map.put("travel", object.getString("travel"));
                        map.put("schedule", object.getString("schedule"));
                        map.put("departureCityName", object.getString("departureCityName"));
                        map.put("people", object.getString("people"));
                        map.put("type", object.getString("type"));
                        data.add(map);
                    }
                    adapter.setData(data);
                    // Passes the server total, the number of rows now held and the page to the
                    // base helper; after page 3 of a total of 25 that is 25, 25 and 3.
                    setPullDownViewState(adapter,Integer.valueOf(jsonObject.getString("total")),pullDownView,data.size(),page);
                }else {
                    setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                setErrorHttpChangeUI(page,pullDownView);
                // A failed first page switches the animator to child 1. A failed later page
                // decrements page so that the next onMore requests it again: page 3 failing leaves
                // page at 2.
                if (page == 1) {
                    viewAnimator.setDisplayedChild(1);
                } else {
                    page--;
                }
            }
        });
    }

    private void initPullToRefresh(){
        pullDownView.enableAutoFetchMore(true, 2);// 设置可以下拉，也可以上拉
        pullDownView.setOnPullDownListener(this);//初始化监听器
        pullDownView.setHideFooter();//设置滚动脚部不需要
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onMore() {
        // Incremented before the request is sent; onError undoes this when the request fails.
        page ++;
        setDataUpdate(personName);
    }

    @Override
    public void onRefresh() {
        page = 1;
        setDataUpdate(personName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_nodata:
                // Shows child 0 again, triggers the pull view's refresh and reloads page 1 with
                // the stored term.
                viewAnimator.setDisplayedChild(0);
                page = 1;
                pullDownView.autoRefresh();
                setDataUpdate(personName);
                break;
            default:
                break;
        }
    }
}
