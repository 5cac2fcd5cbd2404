/*
 * Shows the guide's sign-in entries in a pull-to-refresh list. On every onResume and every pull
 * refresh, dataList is cleared and a two-step request runs: isSign for the manager, then, unless
 * the status is "error", infoList for the itemId and type that isSign returned. Each returned row
 * becomes a string map that MySignRouteAdapter renders. An "error" status instead adds one row of
 * type "5" holding the message and switches the animator to its empty-state child. Tapping a row
 * that is not signed opens CameraSignActivity with that row's ids.
 */
package com.branezo.tourist.ui.guide.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.Zxing.CameraSignActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.util.dialog.ShowToast;
import com.branezo.tourist.view.ProgressDialog;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class FragmentSign extends BaseFragment implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener{
	private View view;
	private ScrollOverListView refreshListView;
	private MySignRouteAdapter adapter;
	/**
	 * Each map holds name, type, itemId, itemType and tripId; type "0" means signing is possible,
	 * "1" means already signed, and "5" marks the error-message row.
	 */
	private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private PullDownView pullDownView;
	private int page;
	private int rows;
	private String type;
	private TextView tvNoSign;
	private ViewAnimator viewAnimator;
	private String managerId;
	private ProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sign_list, container, false);
		init();
		initPullToRefresh();
		return view;
	}
	
	private void init(){
		viewAnimator = (ViewAnimator) view.findViewById(R.id.va_sign_list);
		tvNoSign = (TextView) view.findViewById(R.id.tv_sign_list);
		progressDialog = new ProgressDialog(getActivity());
		
		pullDownView = (PullDownView) view.findViewById(R.id.now_pullDownView);
		refreshListView = (ScrollOverListView) pullDownView.getListView();
		refreshListView.setFooterDividersEnabled(false);
		adapter = new MySignRouteAdapter();
		refreshListView.setAdapter(adapter);
		// The adapter reads dataList directly, so every change must be followed by
		// notifyDataSetChanged.
		refreshListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Results are appended to dataList, so it is cleared before each reload.
		dataList.clear();
		setDataUpdate();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void setDataUpdate(){
		WebserviceImpl webserviceImpl = new WebserviceImpl();
		String managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
		webserviceImpl.isSign(managerId, new WebService.HttpResponseListener() {
			
			@Override
			public void onResult(String result) {
				JSONObject  jsonObject = JSONObject.parseObject(result);
				// Any status other than "error" counts as success and leads into getSignList.
				if(jsonObject.getString("status").equals("error")){
					progressDialog.dismiss();
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("name", jsonObject.getString("msg"));
					// Type "5" tells getView to hide the name of this message row.
					hashMap.put("type","5");
					dataList.add(hashMap);
					adapter.notifyDataSetChanged();
					pullDownView.RefreshComplete();
					// Child 1 is the empty-state text and child 0 is the list.
					viewAnimator.setDisplayedChild(1);
					tvNoSign.setText(jsonObject.getString("msg"));
				} else {
					String itemId = jsonObject.getString("itemId");
					String type = jsonObject.getString("type");
					getSignList(itemId,type);
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				adapter.notifyDataSetChanged();
				pullDownView.RefreshComplete();
			}
		});
	}
	
	public void getSignList(String itemId,String type){
		WebserviceImpl webserviceImpl = new WebserviceImpl();
		String managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
		webserviceImpl.infoList(itemId, type, new WebService.HttpResponseListener() {
			
			@Override
			public void onResult(String result) {
				LogUtil.e("签到导游---》" + result);
				JSONObject  jsonObject = JSONObject.parseObject(result);
				// The list field is re-parsed from its string form; an empty array shows the
				// no-data text instead.
				JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("list"));
				if(jsonArray.size()>0){
					viewAnimator.setDisplayedChild(0);
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject  jObject =JSONObject.parseObject(jsonArray.get(i).toString());
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("name", jObject.getString("name"));
						hashMap.put("type", jObject.getString("state"));
						// itemId and itemType come from the outer response, not the row, so every
						// row carries the same item; tripId is taken per row.
						hashMap.put("itemId", jsonObject.getString("itemId"));
						hashMap.put("itemType", jsonObject.getString("type"));
						hashMap.put("tripId", jObject.getString("tripId"));
						dataList.add(hashMap);
						// Refresh completion and adapter notification run once for each row added.
						pullDownView.RefreshComplete();
						adapter.notifyDataSetChanged();
					}
				}else{
					// The text reads "no data" and is shown in the empty-state child.
					tvNoSign.setText("暂无数据");
					viewAnimator.setDisplayedChild(1);
					pullDownView.RefreshComplete();
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				adapter.notifyDataSetChanged();
				pullDownView.RefreshComplete();
			}
		});
	}
	
	private void initPullToRefresh() {
		pullDownView.enableAutoFetchMore(true, 2);
		pullDownView.setOnPullDownListener(this);
		// onMore is empty, so a fetch-more trigger loads nothing; only onRefresh reloads.
		pullDownView.setHideFooter();
	}
	
	class MySignRouteAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder kept in the tag instead of looking up the views
			// again.
			if(view == null){
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_guide_sign, null);
				viewHolder.tvName = (TextView) view.findViewById(R.id.tv_item_guide_sign_name);
				viewHolder.tvState= (TextView) view.findViewById(R.id.tv_item_guide_sign_state);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			
			viewHolder.tvName.setText(dataList.get(position).get("name"));
			// A "5" row hides only its name; types "0" and "1" show the state text ("can sign" and
			// "already signed").
			if(dataList.get(position).get("type").equals("5")){
				viewHolder.tvName.setVisibility(View.INVISIBLE);
			}else{
				if(dataList.get(position).get("type").equals("0")){
					viewHolder.tvState.setVisibility(View.VISIBLE);
					viewHolder.tvState.setText("可以签到");
				}else if(dataList.get(position).get("type").equals("1")){
					viewHolder.tvState.setVisibility(View.VISIBLE);
					viewHolder.tvState.setText("已经签到");
				}
			}
			return view;
		}

	}
	
	class ViewHolder{
		TextView tvName,tvState;
	}

	@Override
	public void onRefresh() {
		// Same reload path as onResume: clear, then the isSign and infoList chain.
		dataList.clear();
		setDataUpdate();
	}

	@Override
	public void onMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of dataList, so position 1 reads dataList entry 0.
		if(dataList.get(position-1).get("type").equals("1")){
			ShowToast.showText(getActivity(), "你已签到");
		}else{
			// Unsigned rows pass itemId, itemType (as "type") and tripId to the camera screen
			// through BaseFragment's goToOther.
			Intent intent = new Intent(getActivity(),CameraSignActivity.class);
			intent.putExtra("itemId", dataList.get(position-1).get("itemId"));
			intent.putExtra("type",  dataList.get(position-1).get("itemType"));
			intent.putExtra("tripId",dataList.get(position-1).get("tripId"));
			goToOther(intent);
		}
	}
}
