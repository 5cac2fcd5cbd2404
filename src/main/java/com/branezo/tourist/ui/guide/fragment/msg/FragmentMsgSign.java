/*
 * Shows a paged, pull-to-refresh list of sign records for the current manager, each with arrival
 * and departure dates, states and images. onCreateView sets page 1 and 10 rows, reads the manager
 * id, wires the list and adapter and registers the pull listener. Only then does it send the first
 * request, because setData relies on adapter and pullDownView already being set. onRefresh goes
 * back to page 1 and onMore moves on to the next page. Both call setData, whose callback turns the
 * JSON "list" into maps in dataList and hands them to the adapter.
 */
package com.branezo.tourist.ui.guide.fragment.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.FragmentMsgSignAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FragmentMsgSign extends BaseFragment implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener{

    private View view;
    private ScrollOverListView listView;
    private FragmentMsgSignAdapter adapter;
    /**
     * The adapter is built with this empty list, and the loaded rows reach it later through
     * setDataList.
     */
    private ArrayList<String> data = new ArrayList<String>();
    private PullDownView pullDownView;
    private int page;
    private int rows;
    private String managerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view =inflater.inflate(R.layout.frame_msg_sign_layout,container,false);
        // Paging is set here, before setData below sends the first request.
        page=1;
        rows=10;
        managerId=((MyApplication)getActivity().getApplication()).getManagerId();
        init();
        initPullToRefresh();
        setData();
        return view;
    }

    private void init() {
        pullDownView=(PullDownView)view.findViewById(R.id.msg_sign_pullToRefresh);
        listView=(ScrollOverListView)pullDownView.getListView();
        listView.setFooterDividersEnabled(false);
        adapter = new FragmentMsgSignAdapter(getActivity(),data);
        listView.setAdapter(adapter);
    }

    /**
     * 获取数据
     */
    private ArrayList<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();
    public void setData() {
        WebserviceImpl impl = new WebserviceImpl();
        impl.signList(managerId, page + "", rows + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                // Gets the page the reply is for and the accumulated dataList before this page's
                // rows are appended.
                changeDataInRefresh(page,dataList);
                JSONObject jsonObject = JSONObject.parseObject(result);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                for(int i=0;i<array.size();i++){
                    JSONObject object = JSONObject.parseObject(array.get(i).toString());
                    HashMap<String,String> map = new HashMap<String,String>();
                    // The server's infoName is stored under "name", and the other fields keep
                    // their own names as keys.
                    map.put("name",object.getString("infoName"));
                    map.put("id",object.getString("id"));
                    map.put("itemName",object.getString("itemName"));
                    map.put("arriveDate",object.getString("arriveDate"));
                    map.put("arriveState",object.getString("arriveState"));
                    // A missing image path becomes an empty string, so the adapter gets "" rather
                    // than null for arriveImg and leaveImg.
                    map.put("arriveImg",object.getString("arriveImg")==null?"":object.getString("arriveImg"));
                    map.put("leaveDate",object.getString("leaveDate"));
                    map.put("leaveState",object.getString("leaveState"));
                    map.put("leaveImg",object.getString("leaveImg")==null?"":object.getString("leaveImg"));
                    dataList.add(map);
                }
                adapter.setDataList(dataList);
                // total from the reply and the count loaded so far are passed on, e.g. total 14
                // after two pages of 10 passes 14 and 14.
                setPullDownViewState(adapter,Integer.valueOf(jsonObject.getString("total")) , pullDownView, dataList.size(), page);
            }

            @Override
            public void onError(Call call, Exception e) {
                // On failure page steps back only when it is above 1, which undoes the increment
                // from onMore so the same page is requested next time.
                setErrorHttpChangeUI(page,pullDownView);
                if(page>1){
                    page--;
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Resuming does not reload here; data is fetched once in onCreateView and after that only
        // by pulls.
        super.onResume();
    }

    /**
     * 下拉刷新数据初始化
     */
    private void initPullToRefresh(){
        // Turns on automatic fetching of more rows with the argument 2 and sends pull events to
        // onRefresh and onMore.
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
    }

    @Override
    public void onRefresh() {
        page=1;
        setData();
    }

    @Override
    public void onMore() {
        page++;
        setData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
