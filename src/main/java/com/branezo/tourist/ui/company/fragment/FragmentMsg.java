/*
 * Shows a paged, searchable list of business messages for the manager and type stored in
 * MyApplication. init wires the views and builds FragmentMsgRouteAdapter over a fixed list of five
 * identical titles. onResume then resets to page 1 with 10 rows and calls setData. setData
 * requests businessMessage, and its callback collects name, date and op rows into dataList, hands
 * them to the adapter through setDataList and tells PullDownView whether a refresh or a load-more
 * finished. Search, pull-to-refresh, load-more and the no-data tap all use the shared page and
 * keywords when they call setData.
 */
package com.branezo.tourist.ui.company.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.FragmentMsgRouteAdapter;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class FragmentMsg extends Fragment implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private ScrollOverListView msg_route_pullToRefresh;
    private FragmentMsgRouteAdapter adapter;
    private View view;
    /**
     * Parsed message rows keyed name, date and op. The whole list is passed to the adapter after
     * each non-empty page.
     */
    private List<HashMap<String,String>> dataList = new ArrayList<>();
    /**
     * Initial rows given to the adapter's constructor before any response.
     */
    private List<String> data = new ArrayList<>();
    private PullDownView pullDownView;

    /**
     * 1-based page number; reset to 1 by search, refresh and onResume, raised by onMore and
     * lowered again if that load fails.
     */
    private int page;// 当前页数
    private int rows;// 页容量
    private EditText main_search_et;
    private ViewAnimator viewAnimator;
    private RelativeLayout relativelayout_nodata;//除了第一屏以外的第二屏容器（暂无数据时显示）
    private String managerId,type;//企业/景区id，标志（旅游社/景区）
    private String keywords = "";//搜索关键字
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frame_msg_route_layout, container, false);
        init();
        initPullToRefresh();

        return view;
    }

    private void init() {
        viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
        //除了第一屏以外的第二屏容器（暂无数据时显示）
        relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
        main_search_et = (EditText) view.findViewById(R.id.frame_msg_searchz);
        //点击事件
        relativelayout_nodata.setOnClickListener(this);
        // Reading these needs the fragment to be attached to its activity when init runs.
        managerId = ((MyApplication) getActivity().getApplication()).getManagerId();
        type = ((MyApplication) getActivity().getApplication()).getType();
        pullDownView = (PullDownView) view.findViewById(R.id.msg_route_pullToRefresh);
        msg_route_pullToRefresh = (ScrollOverListView) pullDownView.getListView();
        // Suppresses the dividers drawn next to the list's footer views.
        msg_route_pullToRefresh.setFooterDividersEnabled(false);

        // Fills data with five copies of one title before the adapter is created.
        for (int i = 0; i < 5; i++) {
            data.add("九寨沟-黄龙溪精品四日游");
        }
        adapter = new FragmentMsgRouteAdapter(getActivity(), data);
        msg_route_pullToRefresh.setAdapter(adapter);

        main_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSol = false;
                // Reacts to the send action or an Enter key event; event is null for plain IME
                // actions.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Page 1 makes the callback replace the current results with the search hits.
                    page = 1;
                    keywords = main_search_et.getText().toString();
                    setData(keywords);
                    isSol = true;
                }
                return isSol;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        page=1;rows=10;
        // Clears the rows before the page-1 reload. The adapter only receives dataList again
        // through setDataList.
        dataList.clear();
        adapter.notifyDataSetChanged();
        setData(keywords);
    }

    //获取数据
    public void setData(String keywords) {

        WebserviceImpl impl = new WebserviceImpl();
        // Same paging parameters as in the evaluation list, with the keywords passed last here.
        impl.businessMessage(type,managerId,page+"",rows+"", keywords, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                // Page 1 replaces the list; later pages append to it.
                if (page == 1) {
                    dataList.clear();
                }
                //解析数据
                JSONObject jsonObject = JSONObject.parseObject(result);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                if (Utils.isnotNull(array)&&array.size()>0) {
                    viewAnimator.setDisplayedChild(0);
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = JSONObject.parseObject(array.get(i).toString());

                        HashMap<String,String> hashMap=new HashMap<>();
                        hashMap.put("name",object.getString("name"));
                        // The server field time is stored under the key date.
                        hashMap.put("date",object.getString("time"));
                        hashMap.put("op",object.getString("op"));
                        dataList.add(hashMap);
                    }
                    // Passes the whole accumulated list each time, with 0 as the second argument.
                    adapter.setDataList(dataList,0);
                    adapter.notifyDataSetChanged();

                    // Keeps the load-more footer while the server total exceeds the rows held,
                    // e.g. total 15 with 10 rows shows it.
                    if (Integer.valueOf(jsonObject.getString("total")) <= dataList.size()) {
                        pullDownView.setHideFooter();
                    } else {
                        pullDownView.setShowFooter();
                    }
                    if (page == 1) {
                        pullDownView.RefreshComplete();
                    } else {
                        pullDownView.notifyDidMore();
                    }
                } else if (page == 1) {
                    // An empty first page switches to the no-data child (1), whose tap reloads.
                    viewAnimator.setDisplayedChild(1);
                    pullDownView.RefreshComplete();
                } else {
                    pullDownView.notifyDidMore();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // On error the list child (0) stays visible. A failed load-more also rolls page
                // back so the next onMore asks for the same page again.
                viewAnimator.setDisplayedChild(0);
                if (page == 1) {
                    pullDownView.RefreshComplete();
                } else {
                    page--;
                    pullDownView.notifyDidMore();
                }
            }

        });
    }

    private void initPullToRefresh() {
        // Turns on automatic load-more and routes pull events to onRefresh and onMore.
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onRefresh() {
        page = 1;
        setData(keywords);
    }

    @Override
    public void onMore() {
        page++;
        setData(keywords);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //暂无数据时点击重新加载
            case R.id.relativelayout_nodata:
                // Reloads with the current page and keywords.
                setData(keywords);
                break;
        }
    }
}
