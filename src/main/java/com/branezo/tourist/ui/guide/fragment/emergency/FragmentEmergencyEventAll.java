/*
 * Pages through the current manager's emergency events with pull-to-refresh and load-more.
 * onCreateView inflates the layout; init wires the list, the empty adapter and the tappable
 * no-data panel, and initPullToRefresh registers this fragment for pull callbacks. The field page
 * is the shared cursor: onResume and onRefresh reset it to 1, onMore increments it, and onError
 * undoes the increment. setData's callback appends each event to two parallel lists and hands both
 * to the adapter, then passes the paging state to inherited helpers. Tapping a row opens the
 * detail activity with that event's infoId.
 */
package com.branezo.tourist.ui.guide.fragment.emergency;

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
import com.branezo.tourist.adapter.FragmentEmergencyEventAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.model.EmergencyResultInfo;
import com.branezo.tourist.ui.guide.Activity_GuideEmergencyDetails;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FragmentEmergencyEventAll extends BaseFragment implements
        AdapterView.OnItemClickListener, PullDownView.OnPullDownListener, View.OnClickListener {
    private View view;
    /**
     * data and results are parallel: index i in data holds an event's fields and index i in
     * results holds its handling records, so both must grow and be cleared together.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<>();
    private ArrayList<EmergencyResultInfo> results = new ArrayList<>();
    /**
     * page is the 1-based page number sent as text; rows is the page size, set to 10.
     */
    private int page, rows;

    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;

    private RelativeLayout relativelayout_nodata;
    private ViewAnimator viewAnimator;
    private FragmentEmergencyEventAdapter adapter;
    private int state = ROUTE;
    private final static int ROUTE = 0;
    private final static int MINE = 1;

    /**
     * Stores the caller's value in state, whose default is ROUTE (0); MINE is 1.
     */
    public void setState(int where) {
        this.state = where;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_now_layout, container, false);
        init();
        initPullToRefresh();
        return view;
    }

    private void init() {
        // The fields outlive a recreated view, so data is emptied here to start each new view from
        // an empty list.
        data.clear();
        page = 1;
        rows = 10;
        viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
        relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
        relativelayout_nodata.setOnClickListener(this);
        pullDownView = (PullDownView) view.findViewById(R.id.now_pullDownView);
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        adapter = new FragmentEmergencyEventAdapter(getActivity(), null);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(this);
    }

    public void setData() {
        // Child 0 of the animator is shown before every request, including retries from the
        // no-data panel.
        viewAnimator.setDisplayedChild(0);
        WebserviceImpl impl = new WebserviceImpl();
        String managerId = ((MyApplication) getActivity().getApplication())
                .getManagerId();
        // The manager id comes from the application object; the second argument is an empty string
        // here, and page and rows are sent as strings.
        impl.guideEmergencyList(managerId, "", page + "", rows + "",
                new WebService.HttpResponseListener() {

                    @Override
                    public void onResult(String result) {
                        // Runs before parsing with the current page; on page 1 results is cleared
                        // right after, so both parallel lists restart together, while later pages
                        // append.
                        changeDataInRefresh(page, data);
                        if (page == 1) {
                            results.clear();
                        }
                        JSONObject object = JSONObject.parseObject(result);
                        JSONArray array = JSONArray.parseArray(object.getString("list"));
                        // A non-empty list is appended; a null or empty one goes to the no-data
                        // helper with the current page.
                        if (Utils.isnotNull(array) && array.size() > 0) {
                            for (int i = 0; i < array.size(); i++) {
                                EmergencyResultInfo info = new EmergencyResultInfo();
                                JSONObject event = JSONObject.parseObject(array.get(i).toString());
                                HashMap<String, String> map = new HashMap<>();
                                map.put("content", event.getString("content"));
                                map.put("emergencyType", event.getString("emergencyType"));
                                map.put("phone", event.getString("phone"));
                                map.put("itemName", event.getString("itemName"));
                                map.put("itemNo", event.getString("itemNo"));
                                map.put("time", event.getString("time"));
                                map.put("reportUser", event.getString("reportUser"));
                                map.put("state", event.getString("state"));
                                String images;
                                // A missing images value is stored as "" so the map never holds
                                // null for images.
                                if (event.getString("images") == null) {
                                    images = "";
                                } else {
                                    images = event.getString("images");
                                }
                                map.put("images", images);
                                map.put("infoId", event.getString("infoId"));
                                // Only events whose state is "1" carry handling records: each
                                // entry in resultList becomes a map of result, handleUser and
                                // handleTime, so two entries give an info with two maps.
                                if (event.getString("state").equals("1")) {
                                    info.setIsData(true);
                                    JSONArray resultArray = JSONArray.parseArray(event.getString("resultList"));
                                    ArrayList<HashMap<String, String>> infoList = new ArrayList<>();
                                    for (int j = 0; j < resultArray.size(); j++) {
                                        JSONObject resultObject = JSONObject.parseObject(resultArray.get(j).toString());
                                        HashMap<String, String> resultMap = new HashMap<>();
                                        resultMap.put("result", resultObject.getString("result"));
                                        resultMap.put("handleUser", resultObject.getString("handleUser"));
                                        resultMap.put("handleTime", resultObject.getString("handleTime"));
                                        infoList.add(resultMap);
                                    }
                                    info.setData(infoList);
                                } else {
                                    info.setIsData(false);
                                }
                                // results and data are added in the same step, which keeps their
                                // indexes aligned.
                                results.add(info);
                                data.add(map);
                            }
                            adapter.setDataList(data, results);
                            // Passes the server total and the number of rows loaded so far, e.g. a
                            // total of 25 after page 2 gives 20 of 25.
                            setPullDownViewState(adapter,
                                    Integer.valueOf(object.getString("total")),
                                    pullDownView, data.size(), page);
                        } else {
                            setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        setErrorHttpChangeUI(page, pullDownView);
                        // onMore raised page before the request, so lowering it on failure lets
                        // the next load-more ask for the same page again; page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to page 1 makes a return from the detail screen reload the first page instead
        // of the last one fetched.
        page = 1;
        rows = 10;
        setData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initPullToRefresh() {
        pullDownView.enableAutoFetchMore(true, 2);
        // Registers this fragment so pull and load-more gestures arrive in onRefresh and onMore.
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideFooter();
        pullDownView.setShowHeader();
    }

    @Override
    public void onRefresh() {
        page = 1;
        setData();
    }

    @Override
    public void onMore() {
        // The increment happens before the request; onError reverses it if the request fails.
        page++;
        setData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        Intent intent = new Intent(getActivity(),
                Activity_GuideEmergencyDetails.class);
        // One is subtracted from the list position to index data, so position 1 opens data.get(0);
        // the extra is sent under the key "foldId".
        intent.putExtra("foldId", data.get(position - 1).get("infoId"));
        this.goToOther(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_nodata:
                // Tapping the no-data panel retries with whatever page is current.
                setData();
                break;
        }
    }
}
