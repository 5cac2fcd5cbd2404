/*
 * Shows a pull-to-refresh list of message entries for the current manager and loads them from the
 * web service one page at a time. onCreateView inflates the layout, wires the list and its
 * adapter, and registers this fragment as the pull listener. onResume then resets paging to page 1
 * with 10 rows and sends the first request. onRefresh and onMore change page and call setData,
 * whose callback parses the JSON reply into dataList and hands it to the adapter. page, rows and
 * dataList are fields shared by these paths, and the callback reads page as it is when the reply
 * arrives.
 */
package com.branezo.tourist.ui.guide.fragment.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.FragmentMsgRouteAdapter;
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

public class FragmentMsgRoute extends BaseFragment implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

    private View view;
    private RelativeLayout rl;
    private List<String> data = new ArrayList<String>();
    private ScrollOverListView msg_route_pullToRefresh;
    private FragmentMsgRouteAdapter adapter;
    private String managerId;
    private PullDownView pullDownView;
    /**
     * Starts at 0, but onResume sets it to 1 before the first request; onMore raises it and a
     * failed request lowers it again.
     */
    private int page = 0;
    /**
     * Rows per page sent with each request; it stays 0 until onResume sets it to 10.
     */
    private int rows = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frame_msg_route_layout, container, false);
        init();
        initPullToRefresh();
        return view;
    }

    private void init() {

        managerId = ((MyApplication) getActivity().getApplication()).getManagerId();

        pullDownView = (PullDownView) view.findViewById(R.id.msg_route_pullToRefresh);
        rl = (RelativeLayout) view.findViewById(R.id.fm_msg_route_rl);
        // The layout fm_msg_route_rl is hidden here, and nothing in this class makes it visible
        // again.
        rl.setVisibility(View.GONE);
        msg_route_pullToRefresh = (ScrollOverListView) pullDownView.getListView();
        msg_route_pullToRefresh.setFooterDividersEnabled(false);

        // Fills data with five copies of one fixed title, so the adapter has this list before any
        // server reply arrives.
        for (int i = 0; i < 5; i++) {
            data.add("九寨沟-黄龙溪精品四日游");
        }

        adapter = new FragmentMsgRouteAdapter(getActivity(), data);
        msg_route_pullToRefresh.setAdapter(adapter);
    }

    /**
     * 获取网络数据
     */
    ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

    public void setData() {
        WebserviceImpl webservice = new WebserviceImpl();
        // page and rows go to the service as strings, so page 2 and rows 10 become "2" and "10".
        webservice.message(managerId, page + "", rows + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("行程--"+result);
                // Runs before this page's rows are appended, and gets the page the reply is for
                // and the accumulated dataList.
                changeDataInRefresh(page, dataList);
                JSONObject jsonObject = JSONObject.parseObject(result);
                // Each element of "list" is parsed again into an object and copied into a map, and
                // the server's "time" field is stored under the key "date".
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = JSONObject.parseObject(array.get(i).toString());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", object.getString("name"));
                    map.put("date", object.getString("time"));
                    map.put("op",object.getString("op"));
                    dataList.add(map);
                }
                adapter.setDataList(dataList,FragmentMsgRouteAdapter.FRAGMENTMSGROUTE);
                // total is parsed from the reply as an integer and passed on with the number of
                // rows loaded so far, e.g. 25 and 20 after two pages of 10 rows.
                setPullDownViewState(adapter, Integer.valueOf(jsonObject.getString("total")), pullDownView, dataList.size(), page);
            }

            @Override
            public void onError(Call call, Exception e) {
                // A failed request undoes the step taken by onMore, so a failure on page 3 drops
                // back to 2 and the next onMore asks for 3 again; page 1 is never lowered.
                setErrorHttpChangeUI(page, pullDownView);
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * on Item Click Listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    /**
     * Each resume restarts at page 1 with 10 rows and reloads, so returning to this fragment
     * fetches the first page again.
     */
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        rows = 10;
        setData();
    }

    /**
     * 下拉刷新数据初始化
     */
    private void initPullToRefresh() {
        // Turns on automatic fetching of more rows with the argument 2 and sends pull events to
        // onRefresh and onMore below.
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
    }

    @Override
    public void onRefresh() {
        page = 1;
        setData();
    }

    @Override
    public void onMore() {
        // Advances before the request is sent; onError steps back if the request fails.
        page++;
        setData();
    }
}
