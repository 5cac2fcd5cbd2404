/*
 * Shows a paged, pull-to-refresh list of items fetched through WebserviceImpl.lawSelectAllItem,
 * using the method name that getMethod picks from the host activity's which value. The host must
 * be an EnforceThreeActivity, since init casts to it to read which, and init must also run before
 * setData to bind the adapter to the shared data list. page is the only paging state: onRefresh
 * sets it to 1, onMore raises it, and the response handler uses it to decide whether to clear data
 * and which pull-down completion to signal. Tapping an entry opens CompanyRouteDetailActivity in
 * its ROUTEALREADY state.
 */
package com.branezo.tourist.ui.enforce.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.branezo.tourist.ui.company.CompanyRouteDetailActivity;
import com.branezo.tourist.ui.enforce.EnforceThreeActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FragmentAlready extends BaseFragment implements PullDownView.OnPullDownListener,
        AdapterView.OnItemClickListener ,View.OnClickListener{
    private View view;
    private ViewAnimator viewAnimator;
    private RelativeLayout relativelayout_nodata;

    private PullDownView pullDownView;
    private ListView listView;
    private List<ModerInfo> data = new ArrayList<>();
    private FragmentNowAdapter adapter;
    /**
     * page is 1-based and rows is the page size sent with every request.
     */
    private int page, rows;
    private String managerId;
    private int which;
    private TextView footTextView;
    private View footView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_enforce_now_layout, container, false);
        init();
        initPullToRefresh();
        setData();

        return view;
    }


    private void init() {
        page = 1;
        rows = 10;
        viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
        relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
        relativelayout_nodata.setOnClickListener(this);
        managerId=((MyApplication)getActivity().getApplication()).getManagerId();
        which=((EnforceThreeActivity)getActivity()).getWhich();

        pullDownView = (PullDownView) view.findViewById(R.id.now_pullDownView);
        listView = pullDownView.getListView();
        footView=LayoutInflater.from(getActivity()).inflate(R.layout.list_head_layout, null);
        footTextView=(TextView)footView.findViewById(R.id.list_head_title);

        // The adapter is given the same list object that setData fills, then told about changes
        // through setData and notifyDataSetChanged.
        adapter = new FragmentNowAdapter(getActivity(), data, 2);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }


    private void initPullToRefresh() {
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideFooter();
        pullDownView.setShowHeader();
    }

    public void setData() {
        viewAnimator.setDisplayedChild(0);
        WebserviceImpl webserviceImpl = new WebserviceImpl();
        // Page and rows go as strings, together with the fixed "3" argument and the manager id
        // from the application object.
        webserviceImpl.lawSelectAllItem(getMethod(which), managerId, page + "", rows + "", "3", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String response) {
                LogUtil.e("历史111--》" + response);
                // A first-page response replaces the list; later pages are appended after the
                // existing entries.
                if (page == 1) {
                    data.clear();
                }

                JSONObject jsonObject = JSONObject.parseObject(response);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                if (Utils.isnotNull(array) && array.size() > 0) {

                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = JSONObject.parseObject(array.get(i).toString());
                        ModerInfo info = new ModerInfo();
                        info.setName(object.getString("name"));
                        info.setContent(object.getString("remark"));
                        info.setItemId(object.getString("itemId"));
                        info.setState(object.getString("state"));
                        info.setType(object.getString("type"));
                        info.setStateType(object.getString("status"));
                        // Only an abnormal value of exactly "1" marks the entry as a warning.
                        info.setIsWarn("1".equals(object.getString("abnormal")));
                        info.setIsReception(false);
                        info.setTime(object.getString("date"));

                        data.add(info);
                    }
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();

                    // The footer stays visible while more items remain: with total 25 and rows 10,
                    // after page 1 it holds 10 entries (footer shown), and after page 3 it holds
                    // 25 (footer hidden).
                    if(Integer.valueOf(jsonObject.getString("total"))<=data.size()){
                        pullDownView.setHideFooter();
                    }else{
                        pullDownView.setShowFooter();
                    }
                    if (page == 1) {
                        pullDownView.RefreshComplete();
                    } else {
                        pullDownView.notifyDidMore();
                    }
                }else{
                    // An empty or missing list is handed to the base fragment's no-data handling
                    // along with the current page.
                    setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                // When a later page fails, page is rolled back so the next onMore asks for the
                // same page again.
                if (page == 1) {
                    pullDownView.RefreshComplete();
                } else {
                    pullDownView.notifyDidMore();
                    page--;
                }


            }
        });
    }
    /**
     * Any which value other than ALARM or COMPLAIN, including unknown ones, falls back to
     * "law.number".
     */
    public String getMethod(int which) {
        String method = "law.number";

        switch (which) {
            case EnforceThreeActivity.LAW:
                method = "law.number";
                break;
            case EnforceThreeActivity.ALARM:
                method = "alarm.number";
                break;
            case EnforceThreeActivity.COMPLAIN:
                method = "complain.number";
                break;

            default:
                break;
        }

        return method;
    }

    @Override
    public void onRefresh() {
        page = 1;
        setData();
    }

    @Override
    public void onMore() {
        page++;
        setData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted by one relative to data, so position 0 maps to no entry; entries
        // whose isNoData is true open nothing.
        if (!data.get(position - 1).isNoData()) {
            Intent intent = new Intent(getActivity(), CompanyRouteDetailActivity.class);
            intent.putExtra("itemId", data.get(position - 1).getItemId());
            intent.putExtra("type", data.get(position - 1).getType());
            intent.putExtra("source", 1);
            intent.putExtra("isWarn", data.get(position - 1).isWarn());
            intent.putExtra("state", CompanyRouteDetailActivity.ROUTEALREADY);
            goToOther(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relativelayout_nodata:
                // Tapping the no-data area retries the request with the current page unchanged.
                setData();
                break;
        }
    }
}
