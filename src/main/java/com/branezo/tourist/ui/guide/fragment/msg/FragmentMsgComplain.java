/*
 * Lists the manager's complaint messages page by page in a pull-to-refresh list. The adapter first
 * shows five identical fixed route titles; setData replaces them once a response arrives. onResume
 * and onRefresh reload from page 1, onMore requests the next page, and a failed later page rolls
 * the counter back.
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
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class FragmentMsgComplain extends BaseFragment implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener {
	
	private ScrollOverListView msg_route_pullToRefresh;
	private PullDownView pullDownView;
	private FragmentMsgRouteAdapter adapter;
	private List<String> data = new ArrayList<String>();
	private View view;
	private RelativeLayout rl;
	private String managerId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.frame_msg_route_layout, container, false);
		init();
		initPullToRefresh();
		return view;
	}
	
	  /**
	   * Both start at 0 and get real values, page 1 and ten rows, only in onResume, so setData
	   * depends on onResume having run first.
	   */
	  private int page=0;
	  private int rows=0;
	private void init() {
		// The manager id is read once when the view is built and reused for every request.
		managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
		pullDownView = (PullDownView) view
				.findViewById(R.id.msg_route_pullToRefresh);
		rl = (RelativeLayout)view.findViewById(R.id.fm_msg_route_rl);
		// The relative layout is hidden from the start and nothing here shows it again.
		rl.setVisibility(View.GONE);
		msg_route_pullToRefresh = (ScrollOverListView) pullDownView.getListView();
		msg_route_pullToRefresh.setFooterDividersEnabled(false);
		for(int i=0;i<5;i++){
			data.add("九寨沟-黄龙溪精品四日游");
		}
		adapter = new FragmentMsgRouteAdapter(getActivity(), data);
		msg_route_pullToRefresh.setAdapter(adapter);

	}

	private void initPullToRefresh() {
		// 是否允许滚动获取更多 2表示索引
		msg_route_pullToRefresh.setFooterDividersEnabled(true);
		pullDownView.enableAutoFetchMore(true, 2);		
		// 设置监听器
		pullDownView.setOnPullDownListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	/**
	 * Collects one map per complaint across loaded pages; it goes to changeDataInRefresh with the
	 * current page before the new items are added.
	 */
	ArrayList<HashMap<String, String>> dataList =new ArrayList<>();
	public void setData(){
		WebserviceImpl ws = new WebserviceImpl();
		ws.complainList(managerId,""+page, ""+rows, new WebService.HttpResponseListener() {
			
			@Override
			public void onResult(String result) {
				changeDataInRefresh(page, dataList);
				JSONObject jo = JSONObject.parseObject(result);
				JSONArray ja = JSONArray.parseArray(jo.getString("list"));
				for(int i=0;i<ja.size();i++){
					JSONObject temp = JSONObject.parseObject(ja.get(i).toString());
					HashMap<String,String> hashmap = new HashMap<String,String>();
					hashmap.put("remark", temp.getString("remark"));
					// The response's date field is stored under the itemDate key.
					hashmap.put("itemDate", temp.getString("date"));
					dataList.add(hashmap);
				}
				// The FRAGMENTMSGCOMPLAIN constant tells the shared route adapter which kind of
				// rows it receives.
				adapter.setDataList(dataList,FragmentMsgRouteAdapter.FRAGMENTMSGCOMPLAIN);
				setPullDownViewState(adapter, Integer.valueOf(jo.getString("total")), pullDownView, dataList.size(), page);
				
			}
			
			@Override
			public void onError(Call call, Exception e) {
				setErrorHttpChangeUI(page, pullDownView);
				// The counter stays on the last page that loaded, so the next onMore retries the
				// failed page.
				if(page>1){
					page--;
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		page=1;
		rows=10;
		setData();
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

}
