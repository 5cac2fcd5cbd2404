/*
 * Shows a paged list of electronic contracts inside CodeDetailsActivity, taking the item id and
 * type from that host activity. setData calls WebserviceImpl.enforceContractList for the current
 * page and turns the JSON "list" into string maps in dataList, which MyAdapter renders. Pulling
 * down resets page to 1 and loading more increments it; a failed request rolls the page back.
 * Tapping a row's layout opens ContractDetailsActivity with that contract's id.
 */
package com.branezo.tourist.ui.enforce.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.enforce.CodeDetailsActivity;
import com.branezo.tourist.ui.enforce.ContractDetailsActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 电子合同
 */
public class FragmentContract extends BaseFragment implements
		AdapterView.OnItemClickListener, PullDownView.OnPullDownListener, View.OnClickListener {
	/**
	 * Shared by the response callback and the adapter; each map holds the id, name,
	 * touristDelegate, contractNo, sealTime and travelSignDelegate fields of one contract.
	 */
	ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private MyAdapter adapter;
	private PullDownView pullDownView;
	private ScrollOverListView refreshListView;
	private String managerId;
	private ViewAnimator viewAnimator;
	private RelativeLayout relativelayout_nodata;
	private View view;
	/**
	 * page is 1-based and rows is the page size sent with every request (10, set in init).
	 */
	private int page, rows;
	private String itemId = "";
	private String itemType = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		view = inflater.inflate(R.layout.frame_enforce_contract_layout, container, false);
		// init must run first, because initPullToRefresh and setData use pullDownView,
		// viewAnimator and adapter, which are assigned there.
		init();
		initPullToRefresh();
        setData();
		return view;
	}

	private void init() {
		page = 1;
		rows = 10;
		// Both casts require the host activity to be CodeDetailsActivity, otherwise a
		// ClassCastException is thrown.
		itemId = ((CodeDetailsActivity) getActivity()).getItemId();
		itemType = ((CodeDetailsActivity) getActivity()).getType();
		viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
		relativelayout_nodata = (RelativeLayout) view
				.findViewById(R.id.relativelayout_nodata);
		relativelayout_nodata.setOnClickListener(this);
		managerId = ((MyApplication) getActivity().getApplication())
				.getManagerId();
		pullDownView = (PullDownView) view.findViewById(R.id.contract_refresh);
		refreshListView = (ScrollOverListView) pullDownView.getListView();
		refreshListView.setOnItemClickListener(this);
		adapter = new MyAdapter(getActivity());
		refreshListView.setAdapter(adapter);
	}
	public void setData() {
		// Each request, including retries and load-more, first switches the animator back to its
		// first child.
		viewAnimator.setDisplayedChild(0);
		WebserviceImpl impl = new WebserviceImpl();
		// page and rows are sent as strings; with page 3 and rows 10 the request asks for "3" and
		// "10".
		impl.enforceContractList(itemId,itemType,page+"",rows+"", new WebService.HttpResponseListener() {
					@Override
					public void onResult(String result) {
						LogUtil.e("电子合同-------->" + result);
						 // Only a first-page response replaces the list, so a refresh drops old
						 // rows while later pages append to what is already loaded.
						 if (page == 1) {
							 dataList.clear();
                           }
						JSONObject jsonObject = JSONObject.parseObject(result);
						// The "list" field is read as a string and parsed again into an array.
						JSONArray jsonArray=JSONArray.parseArray(jsonObject.getString("list"));
						if (Utils.isnotNull(jsonArray) && jsonArray.size() > 0) {
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject object = JSONObject.parseObject(jsonArray.get(i).toString());
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("id", object.getString("id"));
								map.put("name", object.getString("name"));
								map.put("touristDelegate", object.getString("touristDelegate"));
								map.put("contractNo", object.getString("contractNo"));
								map.put("sealTime", object.getString("sealTime"));
								map.put("travelSignDelegate", object.getString("travelSignDelegate"));
								dataList.add(map);
							}
							adapter.notifyDataSetChanged();
							 
							// 总条数
							int total = Integer.valueOf(jsonObject.getString("total"));
							// 解析完数据后，判断获取的数据总条数是否大于界面加载的条数，如果大于
							// 便显示footview
							if (total > dataList.size()) {
								pullDownView.setShowFooter();
								// 如果已加载的条数大于等于总条数时隐藏footview
							} else {
								pullDownView.setHideFooter();
							}
							 
							// Ends the pull-down animation for the first page, or the load-more
							// state for later pages.
							if (page == 1) {
								pullDownView.RefreshComplete();
							}else{
								pullDownView.notifyDidMore();
							}
						}else{
							// Reached when "list" is missing or empty, on any page.
							setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
						}
					}

					@Override
					public void onError(Call call, Exception ex) {
						LogUtil.e("请求错误");
						setErrorHttpChangeUI(page, pullDownView);
						// Rolling back keeps the next onMore on the same page number, so the
						// failed page is requested again; page 1 is never decremented.
						if (page > 1) {
							page--;
						}
					}
			
				});
	}
	private void initPullToRefresh() {
		pullDownView.enableAutoFetchMore(true, 2);
		// Registers this fragment so that pull-down calls onRefresh and load-more calls onMore.
		pullDownView.setOnPullDownListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	@Override
	public void onMore() {
		// The counter is advanced before the request; onError undoes it on failure.
		page++;
		setData();
	}
	@Override
	public void onRefresh() {
		page = 1;
		setData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativelayout_nodata:
			// Retries with the current page and rows unchanged.
			setData();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads dataList directly, so notifyDataSetChanged must follow each change to that list.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated and its views looked up only when there is no recycled view;
			// otherwise the ViewHolder stored in the tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.frame_enforce_contract_item_layout,null);
				holder.name = (TextView) convertView.findViewById(R.id.contract_item_name);
				holder.contractNo = (TextView) convertView.findViewById(R.id.contract_item_no);
				holder.touristDelegate = (TextView) convertView.findViewById(R.id.contract_item_touristDelegate);
				holder.sealTime = (TextView) convertView.findViewById(R.id.contract_item_sealTime);
				holder.travelSignDelegate = (TextView) convertView.findViewById(R.id.contract_item_travelSignDelegate);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.contract_item_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each field is shown after a fixed label and read from the map for this position.
			holder.name.setText("合同名称："+ dataList.get(position).get("name"));
			holder.touristDelegate.setText("旅游者代表："+ dataList.get(position).get("touristDelegate"));
			holder.contractNo.setText("合同编号："+ dataList.get(position).get("contractNo"));
			holder.sealTime.setText("合同签章时间："+ dataList.get(position).get("sealTime"));
			holder.travelSignDelegate.setText("旅行社代表："+ dataList.get(position).get("travelSignDelegate"));
			 // A new listener is set on every bind, so a recycled row always opens the contract at
			 // its current position.
			 holder.ll.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View arg0) {
					 Intent intent = new Intent(context, ContractDetailsActivity.class);
					 // Only the contract id is passed; ContractDetailsActivity receives it under
					 // the "id" extra.
					 intent.putExtra("id", dataList.get(position).get("id"));
					 startActivity(intent);
				 }
			 });
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView contractNo;
			TextView touristDelegate;
			TextView sealTime;
			TextView travelSignDelegate;
			LinearLayout ll;
		}
	}

}
