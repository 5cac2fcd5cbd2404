/*
 * Shows a paged, pull-to-refresh list of guide items fetched from the web service and opens route
 * details for a tapped row. onCreateView builds the list and adapter, shows a progress dialog and
 * requests page one. setData's callbacks parse the JSON reply into the shared data list, refresh
 * the adapter and footer, and close the dialog. onRefresh and onMore reset or advance page before
 * calling setData. A local broadcast can also replace the whole list, but only between onResume
 * and onPause, where its receiver is registered and removed.
 */
package com.branezo.tourist.ui.guide.fragment.allteam;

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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.FragmentNowAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.guide.RouteDetailsActivity;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.ProgressDialog;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FragmentAllTeamNow extends BaseFragment implements AdapterView.OnItemClickListener, PullDownView.OnPullDownListener{

    /**
     * Rows backing the adapter; setData callbacks fill it and the broadcast receiver replaces it
     * outright, so onItemClick reads whichever list was assigned last.
     */
    private List<ModerInfo> data = new ArrayList<>();
    /**
     * page is 1-based and rows is the page size; both are sent as strings in each request.
     */
    private int page , rows ;
    /**
     * Selects the branch taken in setData; defaults to ROUTE and can be changed through setState
     * before a request is made.
     */
    private int state = ROUTE ;
    private final static int ROUTE = 0 ;
    private final static int MINE = 1 ;
    private View view ;
    private PullDownView pullDownView ;
    private ScrollOverListView refreshListView;
    private FragmentNowAdapter adapter ;

    /**
     * Local broadcast action whose intent carries a ready list under the extra "data" and its
     * total count as a string under "total".
     */
    public final static String ACTIONSELECT = "com.branezo.tourist.ui.guide.fragment.route.fragmentnow.select";

    private ProgressDialog progressDialog ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_now_layout, container, false);
        // Created before setData so that both the result and the error callbacks can dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        // init sets page and rows, which setData reads, so it has to run first.
        init();
        progressDialog.show();
        setData();
        initPullToRefresh();

        return view;
    }

    public void setState(int state){
        this.state = state ;
    }

    private void init(){
        // The same list instance outlives the view, so it is emptied each time the view is
        // rebuilt.
        data.clear();
        page = 1 ;
        rows = 10 ;
        pullDownView = (PullDownView) view.findViewById(R.id.now_pullDownView);
        refreshListView = (ScrollOverListView)pullDownView.getListView();
        // The adapter is handed data itself, so later in-place changes appear after
        // notifyDataSetChanged.
        adapter = new FragmentNowAdapter(getActivity() , data , 0);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(this);
    }

    public void setData(){
        // Both branches send guideItemList with the same arguments and parse the reply the same
        // way.
        if(state == ROUTE){
            WebserviceImpl webservice = new WebserviceImpl() ;
            String managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
            webservice.guideItemList(managerId, "1", ""+page, "" + rows, "", new WebService.HttpResponseListener() {
                @Override
                public void onResult(String result) {

                    // Page one replaces the list; any later page appends to what is already there.
                    if(page == 1){
                        data.clear();
                    }
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // The reply's "list" field holds the items; each one is re-parsed into a
                    // JSONObject and copied field by field into a ModerInfo.
                    JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                    for(int i = 0 ; i < array.size() ; i++){
                        JSONObject obj = JSONObject.parseObject(array.get(i).toString());
                        ModerInfo info = new ModerInfo();
                        info.setName(obj.getString("name"));
                        info.setContent(obj.getString("remark"));
                        info.setItemId(obj.getString("itemId"));
                        info.setState(obj.getString("state"));
                        info.setType(obj.getString("type"));
                        info.setStateType(obj.getString("status"));
                        // The warning flag is derived from the status and type strings rather than
                        // read from the reply.
                        info.setIsWarn(StringUtils.isWarn(info.getStateType(), info.getType()));
                        info.setIsReception(false);
                        info.setTime(obj.getString("date"));
                        data.add(info);
                    }
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();

                    // total is the server's item count. Example: total 25 with rows 10 gives 10,
                    // 20, then 25 items; the footer shows after pages one and two and hides after
                    // page three.
                    if (Integer.valueOf(jsonObject.getString("total")) <= data.size()) {
                        pullDownView.setHideFooter();
                    } else {
                        pullDownView.setShowFooter();
                    }
                    progressDialog.dismiss();
                    // Ends the header animation after a refresh, or the footer load after a later
                    // page.
                    if(page == 1){
                        pullDownView.RefreshComplete();
                    }else{
                        pullDownView.notifyDidMore();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    progressDialog.dismiss();
                    setErrorHttpChangeUI(page, pullDownView);
                    // Rolls back the increment made by onMore, so the next load-more asks for the
                    // same page. Example: page 2 loaded, onMore sets 3, the failure returns it to
                    // 2, and the next onMore requests 3 again.
                    if(page > 1){
                        page -- ;
                    }
                }
            });
        }else{
            WebserviceImpl webservice = new WebserviceImpl() ;
            String managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
            webservice.guideItemList(managerId, "1", ""+page, "" + rows, "", new WebService.HttpResponseListener() {
                @Override
                public void onResult(String result) {
                    if(page == 1){
                        data.clear();
                    }
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                    for(int i = 0 ; i < array.size() ; i++){
                        JSONObject obj = JSONObject.parseObject(array.get(i).toString());
                        ModerInfo info = new ModerInfo();
                        info.setName(obj.getString("name"));
                        info.setContent(obj.getString("remark"));
                        info.setItemId(obj.getString("itemId"));
                        info.setState(obj.getString("state"));
                        info.setType(obj.getString("type"));
                        info.setStateType(obj.getString("status"));
                        info.setIsWarn(StringUtils.isWarn(info.getStateType(), info.getType()));
                        info.setIsReception(false);
                        info.setTime(obj.getString("date"));
                        data.add(info);
                    }
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();

                    if (Integer.valueOf(jsonObject.getString("total")) <= data.size()) {
                        pullDownView.setHideFooter();
                    } else {
                        pullDownView.setShowFooter();
                    }


                    progressDialog.dismiss();

                    if (page == 1) {
                        pullDownView.RefreshComplete();
                    } else {
                        pullDownView.notifyDidMore();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    progressDialog.dismiss();
                    setErrorHttpChangeUI(page, pullDownView);
                    if(page > 1){
                        page -- ;
                    }
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging restarts at page one on every resume, while the list contents are left as they
        // are.
        page = 1 ;
        rows = 10 ;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTIONSELECT);
        // Registered here and removed in onPause, so this receiver only gets broadcasts while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myFrgmentNowReceiver , filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myFrgmentNowReceiver);
    }

    private BroadcastReceiver myFrgmentNowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            data.clear();
            // The field is reassigned to the broadcast's list, so the clear above empties only the
            // old list; the adapter is pointed at the new one below.
            data = (ArrayList<ModerInfo>)intent.getSerializableExtra("data");
            String total = intent.getStringExtra("total");
            // total arrives as a string; this path can hide the footer but never shows it.
            if(Integer.valueOf(total) <= data.size()){
                pullDownView.setHideFooter();
            }

            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    };


    private void initPullToRefresh(){
        // Turns on automatic load-more and routes onRefresh and onMore to this fragment.
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideFooter();
        pullDownView.setShowHeader();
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
        Intent intent = new Intent(getActivity() , RouteDetailsActivity.class);
        // position is one ahead of the data index, so row position 1 reads data.get(0).
        intent.putExtra("itemId",data.get(position - 1).getItemId());
        intent.putExtra("type", data.get(position - 1).getType());
        intent.putExtra("state", RouteDetailsActivity.ROUTENOW);
        goToOther(intent);

    }
}
