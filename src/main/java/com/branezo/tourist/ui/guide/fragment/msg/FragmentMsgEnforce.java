/*
 * Loads the manager's enforcement records in pages of ten and shows them in a pull-to-refresh
 * list. The first request goes out while the view is created, after page, rows and the manager id
 * are set and the views are wired. Refresh restarts at page 1 and onMore fetches the next page.
 * The response handler clears the collected list only for page 1, so later pages extend it.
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
import com.branezo.tourist.adapter.FragmentMsgEnforceAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FragmentMsgEnforce extends BaseFragment implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener {

	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private FragmentMsgEnforceAdapter adapter;
	/**
	 * The adapter is built over this list, but nothing here fills it; the rows come from dataList
	 * through setDataList.
	 */
	private ArrayList<String> data = new ArrayList<>();
	private View view;
	private String managerId;
	private ArrayList<HashMap<String,String>> dataList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.frame_msg_enforce_layout, container, false);
		// These must be set before setData at the end of this method, because the request reads
		// them.
		page = 1;
		rows = 10;
		managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
		init();
		initPullToRefresh();
		// The list loads once per view creation, not again on each resume.
		setData();
		return view;
	}
	  private int page;
	  private int rows;
	private void init() {
		pullDownView = (PullDownView) view.findViewById(R.id.pullDown);
		listView = (ScrollOverListView) pullDownView.getListView();
		listView.setFooterDividersEnabled(false);
		adapter = new FragmentMsgEnforceAdapter(getActivity(), data);
		listView.setAdapter(adapter);

	}

	private void initPullToRefresh() {
		// 是否允许滚动获取更多 2表示索引
		pullDownView.enableAutoFetchMore(true, 2);		
		// 设置监听器
		pullDownView.setOnPullDownListener(this);
	}
	
	public void setData(){
		WebserviceImpl ws = new WebserviceImpl();
		// In this request the fixed "0" sits between page and rows, unlike the other list
		// requests, where it comes first or is absent.
		ws.pointList(managerId, ""+page, "0", ""+rows, new WebService.HttpResponseListener() {
			@Override
			public void onResult(String result) {
				// Clearing only on page 1 lets a refresh replace the list while onMore pages
				// append to it.
				if(page==1)
				{
					dataList.clear();
				}
				JSONObject jo = JSONObject.parseObject(result);
				JSONArray ja = JSONArray.parseArray(jo.getString("list"));
				for(int i=0;i<ja.size();i++){
					HashMap<String, String> temp = new HashMap<>();
					JSONObject jb = JSONObject.parseObject(ja.get(i).toString());
					temp.put("lawDate", StringUtils.getString(jb, "lawDate"));
					temp.put("lawAddress", StringUtils.getString(jb, "lawAddress"));
					temp.put("lawUser", StringUtils.getString(jb, "lawUser"));
					temp.put("lawDepart", StringUtils.getString(jb, "lawDepart"));
					temp.put("itemName", StringUtils.getString(jb, "itemName"));
					temp.put("title", StringUtils.getString(jb, "title"));
					temp.put("days", StringUtils.getString(jb, "days"));
					// A missing images field is stored as an empty string rather than null.
					temp.put("images",jb.getString("images")==null?"":jb.getString("images"));
					temp.put("itemId", StringUtils.getString(jb, "itemId"));
					temp.put("itemDate", StringUtils.getString(jb, "itemDate"));
					temp.put("score", StringUtils.getString(jb, "score"));
					dataList.add(temp);
				}
				adapter.setDataList(dataList);
				// The response's total and the collected count let the base class decide whether
				// another page may be fetched.
				setPullDownViewState(adapter, Integer.valueOf(jo.getString("total")), pullDownView, dataList.size(), page);
			}
			
			@Override
			public void onError(Call call, Exception e) {
				setErrorHttpChangeUI(page, pullDownView);
				// Stepping back after a failed later page makes the next onMore request that same
				// page again.
				if(page>1)
				{
					page--;
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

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
