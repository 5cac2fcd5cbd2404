/*
 * Lists the current manager's trips from managerItemList, paged by pull-to-refresh and narrowed by
 * a search term plus four filter values. Those filter values are copied from static fields of
 * ManagerMainActivity at the start of every load. Resume, search, refresh and retry reset page to
 * 1, and load-more advances it. Each call to setDataUpdate shows a loading dialog, sets the search
 * label's visibility from the filters, sends the request, then parses the rows into ModerInfo
 * objects appended to the list shared with the adapter. Tapping a row opens
 * ManagerRouteDetailsActivity with that row's id, type and warning flag.
 */
package com.branezo.tourist.ui.manager.fragment.route;

import android.content.Intent;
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

public class FragmentAlready extends BaseFragment implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener,View.OnClickListener{
    private View view;
    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;
    private FragmentNowAdapter adapter;
    /**
     * ModerInfo rows shared with the adapter; each successful load appends to this list.
     */
    private List<ModerInfo> data = new ArrayList<ModerInfo>();
    private int page,rows;
    private RelativeLayout relativelayout_nodata;
    private ViewAnimator viewAnimator;
    //筛选内容---开始
    private String itemType="",cityName="",startDate="",endDate="";
    /**
     * Becomes true once any filter is set, and then decides whether a non-empty result writes its
     * count into tvSearch.
     */
    private boolean searchState = false;
    private String personName = "";//搜索关键字
    private TextView tvSearch;
    //筛选内容---结束
    public static final String ACTIONSELECT = "com.branezo.tourist.ui.manager.fragment.route.fragmentalready.guideselect";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // page is 1-based and rows is the page size of 10; both are sent as strings, so the third
        // page sends "3" and "10".
        view = inflater.inflate(R.layout.frame_manager_now_layout, container, false);
        init();
        initPullToRefresh();
        return view;
    }

    private void init(){
        page = 1;
        rows = 10;
        relativelayout_nodata = (RelativeLayout)view.findViewById(R.id.relativelayout_nodata);
        relativelayout_nodata.setOnClickListener(this);

        viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
        pullDownView = (PullDownView)view.findViewById(R.id.now_pullDownView);
        refreshListView = (ScrollOverListView)pullDownView.getListView();
        refreshListView.setFooterDividersEnabled(false);
        // Built on the shared data list with the fixed argument 2.
        adapter = new FragmentNowAdapter(getActivity(),data,2);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(this);
        // setDataUpdate changes this label on every load, so init must have run before the first
        // request.
        tvSearch = (TextView)view.findViewById(R.id.tv_search);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads from the first page with the stored term.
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
        // The stored term is reused by paging, and the reset starts the search at page 1.
        this.personName = personName;
        page = 1;
        setDataUpdate(personName);
    }

    public void setDataUpdate(String personName){
        // Shown before every request and hidden as the first step of onResult.
        ShowCountDownDialog.showDialog(getActivity(),"正在加载","加载失败",0);
        itemType = ManagerMainActivity.itemType;
        cityName = ManagerMainActivity.cityName;
        startDate = ManagerMainActivity.regionStartDate;
        endDate = ManagerMainActivity.regionEndDate;

        // If any of the four filter values passes Utils.isnotNull, the search label is shown;
        // otherwise it is hidden.
        if (Utils.isnotNull(itemType) || Utils.isnotNull(cityName) || Utils.isnotNull(startDate) || Utils.isnotNull(endDate)) {//手动搜索
            searchState = true;
            tvSearch.setVisibility(View.VISIBLE);
        }else {//自动搜索
            tvSearch.setVisibility(View.GONE);
        }

        WebserviceImpl webservice = new WebserviceImpl();
        String managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
        // The same "3" is sent on every call, along with the page, the size, the term and the four
        // filter values.
        webservice.managerItemList(managerId,"3", page + "", rows + "", personName, itemType, cityName, startDate, endDate, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                try {
                    LogUtil.e("历史出团--->" + result);
                    ShowCountDownDialog.hideDialog();
                    // Gets the current page and the list before this response's rows are appended.
                    changeDataInRefresh(page,data);
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    JSONArray array = jsonObject.getJSONArray("list");
                    if(array!=null && array.size()>0){
                        // Rows arrived, so child 0 is shown even if an earlier failure had
                        // switched to child 1.
                        viewAnimator.setDisplayedChild(0);
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            ModerInfo item = new ModerInfo();
                            item.setName(object.getString("name"));
                            item.setContent(object.getString("remark"));
                            item.setItemId(object.getString("itemId"));
                            item.setState(object.getString("state"));
                            item.setType(object.getString("type"));
                            item.setStateType(object.getString("status"));
                            // isWarn is true for any abnormal value other than "0", including a
                            // missing one: "1" gives true and "0" gives false.
                            item.setIsWarn(!"0".equals(object.getString("abnormal")));
                            item.setIsReception(false);
                            item.setTime(object.getString("date"));
                            data.add(item);
                        }
                        // A total of 12 shows "共搜索到12个行程"; with no active filter the label keeps
                        // its previous text.
                        if (searchState) tvSearch.setText("共搜索到"+jsonObject.getString("total")+"个行程");
                        adapter.setData(data);
                        setPullDownViewState(adapter,Integer.valueOf(jsonObject.getString("total")),pullDownView,data.size(),page);
                    }else {
                        // An empty result always writes the zero count, whether or not a filter is
                        // active.
                        tvSearch.setText("共搜索到0个行程");
                        setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                    }
                }catch (Exception e){
                    // Any exception in parsing or filling rows, such as a non-numeric total,
                    // switches to child 1 and shows a zero count; rows appended before the
                    // exception stay in data.
                    tvSearch.setText("共搜索到0个行程");
                    viewAnimator.setDisplayedChild(1);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                setErrorHttpChangeUI(page,pullDownView);
                // A failed first page shows child 1, and a failed later page decrements page so
                // that load-more retries it, for example 3 back to 2.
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
        // Raised before the request; onError lowers it again if the request fails.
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
        // Positions are offset by one, so position 1 reads data index 0; rows whose isNoData is
        // true open nothing.
        if(!data.get(position-1).isNoData()){
            Intent intent = new Intent(getActivity(), ManagerRouteDetailsActivity.class);
            intent.putExtra("itemId",data.get(position-1).getItemId());
            intent.putExtra("type",data.get(position-1).getType());
            intent.putExtra("isWarn",data.get(position-1).isWarn());
            // The details screen receives the ROUTEALREADY constant as its state, along with the
            // row's fields.
            intent.putExtra("state",ManagerRouteDetailsActivity.ROUTEALREADY);
            goToOther(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_nodata:
                // Shows child 0, starts the pull view's refresh and reloads page 1 with the stored
                // term.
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
