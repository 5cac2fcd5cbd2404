/*
 * Shows a paged, pull-to-refresh list of live reception items fetched from a web service, where
 * the query method depends on which mode the host EnforceThreeActivity reports. Refresh resets
 * page to 1 and load-more increments it, and both call setData. The response callback either
 * replaces or appends to the shared data list, which the adapter displays and item clicks read
 * from. A failed load-more rolls page back so the same page is requested next time.
 */
package com.branezo.tourist.ui.enforce.fragment;

import android.annotation.SuppressLint;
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
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 *实时接待
 *
 */
@SuppressLint("InflateParams")
public class FragmentNow extends BaseFragment implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private View view;
	private PullDownView pullDownView;
	private ListView listView;
	private View footView;
	private TextView footTextView;
	/**
	 * page is 1-based; rows is the page size sent with each request.
	 */
	private int page,rows;
	private FragmentNowAdapter adapter;
	/**
	 * Same list instance is shared with the adapter and with onItemClick, so it is cleared and
	 * filled in place rather than replaced.
	 */
	private List<ModerInfo> data=new ArrayList<>();
	private ViewAnimator viewAnimator;
	private RelativeLayout relativelayout_nodata;
	private String managerId;
	/**
	 * Mode code read from the host activity; getMethod maps it to the service method name.
	 */
	private int which;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_enforce_now_layout, container, false);
		init();
		initPullToRefresh();
		setData();
		return view;
	}

	private void init() {
		page=1;
		rows=10;
		viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
		relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
		relativelayout_nodata.setOnClickListener(this);
		managerId=((MyApplication) getActivity().getApplication()).getManagerId();
		// Cast assumes the host activity is EnforceThreeActivity; any other host throws
		// ClassCastException.
		which=((EnforceThreeActivity) getActivity()).getWhich();
		pullDownView = (PullDownView) view.findViewById(R.id.now_pullDownView);
		listView = pullDownView.getListView();
		footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_head_layout, null);
		footTextView = (TextView) footView.findViewById(R.id.list_head_title);
		adapter=new FragmentNowAdapter(getActivity(), data,0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	// 初始化下拉列表
	private void initPullToRefresh() {
		pullDownView.enableAutoFetchMore(true, 2);
		pullDownView.setOnPullDownListener(this);
		// Footer starts hidden and is shown only after a load finds more items than already
		// loaded.
		pullDownView.setHideFooter();
		pullDownView.setShowHeader();

	}

	public void setData(){
		// Switches the animator back to its first child before each load, so a no-data view left
		// over from an earlier empty result is replaced.
		viewAnimator.setDisplayedChild(0);
		WebserviceImpl webservice=new WebserviceImpl();
		webservice.lawSelectAllItem(getMethod(which),managerId, page+"", rows+"", "1", new WebService.HttpResponseListener() {

			@Override
			public void onResult(String result) {
				// Page 1 replaces the list; later pages append to it.
				if(page==1){
					data.clear();
				}
				JSONObject jsonObject=JSONObject.parseObject(result);
				JSONArray array=JSONArray.parseArray(jsonObject.getString("list"));
				if(Utils.isnotNull(array)&&array.size()>0){
					for(int i=0;i<array.size();i++){
						JSONObject object=JSONObject.parseObject(array.get(i).toString());
						ModerInfo info=new ModerInfo();
						info.setName(object.getString("name"));
						info.setContent(object.getString("remark"));
						info.setItemId(object.getString("itemId"));
						info.setState(object.getString("state"));
						info.setType(object.getString("type"));
						info.setStateType(object.getString("status"));
						// Any abnormal value other than the string "0", including a missing one,
						// marks the item as a warning.
						info.setIsWarn(!"0".equals(object.getString("abnormal")));
						info.setIsReception(false);
						info.setTime(object.getString("date"));
						data.add(info);
					}
					adapter.setData(data);
					adapter.notifyDataSetChanged();
					// With total 23 and 10 rows, the footer stays after pages 1 and 2 (10 and 20
					// loaded) and hides after page 3 (23 loaded).
					if(Integer.valueOf(jsonObject.getString("total"))<=data.size()){
						pullDownView.setHideFooter();
					}else{
						pullDownView.setShowFooter();
					}

					if(page==1){
						pullDownView.RefreshComplete();
					}else{
						pullDownView.notifyDidMore();
					}

				}else{
					// An empty or missing list goes to the base class's no-data handling, which
					// also receives page to tell a first load from a load-more.
					setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
				}



			}

			@Override
			public void onError(Call call, Exception e) {
				if(page==1){
					pullDownView.RefreshComplete();
				}else{
					pullDownView.notifyDidMore();
					// Undoes the increment from onMore so the next load-more asks for the same
					// page again.
					page--;
				}

			}
		});

	}
	public String getMethod(int which){
		// Unrecognised mode codes fall back to the law method.
		String method="law.number";
		switch (which) {
			case EnforceThreeActivity.LAW:
				method="law.number";
				break;
			case EnforceThreeActivity.ALARM:
				method="alarm.number";
				break;
			case EnforceThreeActivity.COMPLAIN:
				method="complain.number";
				break;
		}
		return method;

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

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Intent intent=new Intent(getActivity(), CompanyRouteDetailActivity.class);
		// List position is offset by one from the data index, so row 0 is not a data row; position
		// 3 opens data item 2.
		intent.putExtra("itemId", data.get(position-1).getItemId());
		intent.putExtra("type", data.get(position-1).getType());
		intent.putExtra("source", 1);
		intent.putExtra("isWarn", data.get(position-1).isWarn());
		intent.putExtra("state", CompanyRouteDetailActivity.ROUTENOW);
		goToOther(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relativelayout_nodata:
				// Retries with the current page value, which is 1 unless a load-more had advanced
				// it.
				setData();
				break;
		}

	}
}
