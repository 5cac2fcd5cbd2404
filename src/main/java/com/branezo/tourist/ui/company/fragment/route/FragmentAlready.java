/*
 * Shows a paged, pull-to-refresh list of business items requested with status code "3", and opens
 * the detail screen for a tapped row. onResume, onRefresh, onMore, search and a tap on the no-data
 * view each set page or keyword and then call setData. The setData callback turns the JSON reply
 * into ModerInfo rows in the data list that the adapter also holds. Page 1 replaces the rows,
 * later pages append to them, and the reply's total decides whether the load-more footer stays
 * visible.
 */
package com.branezo.tourist.ui.company.fragment.route;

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
import com.branezo.tourist.adapter.FragmentNowAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.company.CompanyRouteDetailActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 已结束
 *
 */
public class FragmentAlready extends BaseFragment implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	/** 列表 **/
	private ScrollOverListView refreshListView;
	/** 荷载控件 **/
	private PullDownView pullDownView;
	private View view;
	private FragmentNowAdapter adapter;
	/**
	 * Same instance the adapter receives, so setData edits it in place and then notifies the
	 * adapter.
	 */
	private List<ModerInfo> data = new ArrayList<ModerInfo>();
	/** 当前页数控制 **/
	private int page;
	/** 每页行数 **/
	private int rows;

	public static final String ACTIONSELECT = "com.branezo.tourist.ui.company.fragment.route.fragmentalready.businessselect";
	private ViewAnimator viewAnimator;
	// 没数据显示
	private RelativeLayout relativelayout_nodata;
	// 管理者id
	private String managerId;
	private String type;
	// 搜索关键字
	private String keyword = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_now_layout, container, false);
		// Paging starts at page 1 with 10 rows per request; both values go to the server as
		// strings.
		page = 1;
		rows = 10;
		init();
		initPullToRefresh();
		return view;
	}

	private void init() {
		viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
		relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
		relativelayout_nodata.setOnClickListener(this);
		managerId = ((MyApplication) getActivity().getApplication()).getManagerId();
		type = ((MyApplication) getActivity().getApplication()).getType();

		pullDownView = (PullDownView) view.findViewById(R.id.now_pullDownView);
		refreshListView = (ScrollOverListView) pullDownView.getListView();
		refreshListView.setFooterDividersEnabled(false);
		adapter = new FragmentNowAdapter(getActivity(), data, 2);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(this);
	}

	private void initPullToRefresh() {
		pullDownView.enableAutoFetchMore(true, 2);
		pullDownView.setOnPullDownListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from page 1 with the stored keyword, so returning from the detail
		// screen shows fresh rows.
		page = 1;
		setData(keyword);
	}

	public void setData(String keyword) {
		WebserviceImpl web = new WebserviceImpl();
		web.businessItemList(keyword, "3", type, managerId, page + "", rows + "", new WebService.HttpResponseListener() {

			@Override
			public void onResult(String result) {
				LogUtil.e(result);
				// Clearing only on page 1 makes a refresh replace the rows, while a load-more
				// appends to them.
				if (page == 1) {
					data.clear();

				}
				JSONObject object = JSONObject.parseObject(result);
				JSONArray array = JSONArray.parseArray(object.getString("list"));
				if (Utils.isnotNull(array) && array.size() > 0) {
					viewAnimator.setDisplayedChild(0);
					for (int i = 0; i < array.size(); i++) {
						JSONObject jsonObject = JSONObject.parseObject(array.get(i).toString());
						ModerInfo rowItem = new ModerInfo();
						rowItem.setName(jsonObject.getString("name"));
						rowItem.setContent(jsonObject.getString("remark"));
						rowItem.setItemId(jsonObject.getString("itemId"));
						rowItem.setState(jsonObject.getString("state"));
						rowItem.setType(jsonObject.getString("type"));
						rowItem.setStateType("1");
						// 1异常，0正常
						rowItem.setIsWarn(!"0".equals(jsonObject.getString("abnormal")) ? true : false);
						rowItem.setIsReception(false);
						rowItem.setTime(jsonObject.getString("date"));
						data.add(rowItem);
					}
					adapter.setData(data);
					adapter.notifyDataSetChanged();

					// Example: with a total of 25, page 2 (20 rows) keeps the footer and page 3
					// (25 rows) hides it. A missing or non-numeric total throws
					// NumberFormatException.
					if (Integer.valueOf(object.getString("total")) <= data.size()) {
						pullDownView.setHideFooter();
					} else {
						pullDownView.setShowFooter();
					}
					if (page == 1) {
						pullDownView.RefreshComplete();
					} else {
						pullDownView.notifyDidMore();
					}
				} else {
					setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
				}
			}

			@Override
			public void onError(Call call, Exception exception) {
				setErrorHttpChangeUI(page, pullDownView);
				// A failed first page switches the animator to child 1. A failed later page steps
				// page back, so if page 3 fails, the next onMore asks for page 3 again.
				if (page == 1) {
					viewAnimator.setDisplayedChild(1);
				} else {
					page--;
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onMore() {
		page++;
		setData(keyword);
	}

	@Override
	public void onRefresh() {
		page = 1;
		setData(keyword);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// The click position is shifted down by one to index data, so the first row sits at
		// position 1; rows flagged isNoData open nothing.
		if (!data.get(position - 1).isNoData()) {
			Intent i = new Intent(getActivity(), CompanyRouteDetailActivity.class);
			i.putExtra("itemId", data.get(position - 1).getItemId());
			i.putExtra("type", data.get(position - 1).getType());
			i.putExtra("source", 1);
			i.putExtra("isWarn", data.get(position - 1).isWarn());
			i.putExtra("state", CompanyRouteDetailActivity.ROUTEALREADY);
			goToOther(i);
		}

	}

	/** 搜索 **/
	public void search(String keyword) {
		page = 1;
		// Kept in the field so later refresh, load-more and resume requests reuse it.
		this.keyword = keyword;
		setData(keyword);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.relativelayout_nodata:
			// Retries the request with the current page and keyword; page is not reset.
			setData(keyword);
			break;

		default:
			break;
		}
	}

}
