/*
 * Lists the manager's current appraisal entries page by page, with pull-to-refresh and load-more,
 * and opens route details for a tapped entry. onCreateView fills in page, rows and the manager id
 * before wiring the list and sending the first guideAppraise request. Each reply is parsed into
 * the shared data list, and the total, count and page go to inherited helpers for the pull-down
 * state. onRefresh and onMore set page and call setData, and a failed load-more steps page back.
 */
package com.branezo.tourist.ui.guide.fragment.appraise;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.FragmentNowAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.guide.RouteDetailsActivity;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FragmentAppraiseNow extends BaseFragment implements AdapterView.OnItemClickListener,
    PullDownView.OnPullDownListener{

    private List<ModerInfo> data = new ArrayList<>();

    /**
     * page is 1-based; rows stays at 10 for every request.
     */
    private int page, rows ;
    private View view ;
    private PullDownView pullDownView ;
    private ScrollOverListView refreshListView;
    private FragmentNowAdapter adapter ;

    /**
     * Cached from the application object in onCreateView so that each request reuses it.
     */
    private String managerId ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_now_layout, container, false);

        // These must be set before setData, which sends them as strings.
        page = 1 ;
        rows = 10 ;

        managerId = ((MyApplication)getActivity().getApplication()).getManagerId();

        init();
        initPullToRefresh();
        setData();

        return view;
    }

    private void init(){
        pullDownView = (PullDownView) view.findViewById(R.id.now_pullDownView);
        refreshListView = (ScrollOverListView)pullDownView.getListView();
        adapter = new FragmentNowAdapter(getActivity() , data , 0);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(this);
    }

    private void initPullToRefresh(){
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
    }

    public void setData() {
        WebserviceImpl webservice = new WebserviceImpl();
        webservice.guideAppraise(managerId, "1", "" + page, "" + rows, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                // Runs with the requested page before new rows are added, so paging state and list
                // content are handled together.
                changeDataInRefresh(page, data);

                JSONObject jsonObject = JSONObject.parseObject(result);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = JSONObject.parseObject(array.get(i).toString());
                    ModerInfo info = new ModerInfo();
                    info.setName(obj.getString("name"));
                    info.setContent(obj.getString("remark"));
                    info.setItemId(obj.getString("itemId"));
                    info.setState(obj.getString("state"));
                    info.setType(obj.getString("type"));
                    info.setStateType(obj.getString("status"));
                    // An abnormal value of exactly "0" clears the warning; anything else, null
                    // included, sets it.
                    info.setIsWarn(!"0".equals(obj.getString("abnormal")));
                    info.setIsReception(false);
                    info.setTime(obj.getString("date"));
                    data.add(info);
                }
                adapter.setData(data);

                // The reply's total arrives as a string and is converted here; the inherited
                // helper compares it with the list size to set the pull-down state.
                setPullDownViewState(adapter, Integer.valueOf(jsonObject.getString("total")), pullDownView, data.size(), page);
            }

            @Override
            public void onError(Call call, Exception e) {
                setErrorHttpChangeUI(page, pullDownView);
                // After a failed load-more the page number returns to the last loaded page; page
                // one is never decremented.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1 ;
        setData();

    }

    @Override
    public void onMore() {
        page ++ ;
        setData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapped position is shifted down by one to index data, and rows marked as no data are
        // skipped.
        if(!data.get(position - 1).isNoData()) {
            Intent intent = new Intent(getActivity(), RouteDetailsActivity.class);
            intent.putExtra("itemId", data.get(position - 1).getItemId());
            intent.putExtra("type",data.get(position - 1).getType());
            intent.putExtra("source",0);
            intent.putExtra("isWarn", data.get(position - 1).isWarn());
            // Details open in the ROUTENOW state, together with the item id, type, source 0 and
            // warning flag.
            intent.putExtra("state", RouteDetailsActivity.ROUTENOW);
            goToOther(intent);
        }
    }
}
