/*
 * Shows a pageable list of emergency events for the current manager and opens a detail screen when
 * one is tapped. onResume and onRefresh reset to page 1 and onMore advances it; each then calls
 * setDataUpdate. Its callback turns every event into a field map in data and a matching handling
 * record in results, then hands both lists to the adapter. The shared page counter decides whether
 * results is cleared and is rolled back after a failed later page.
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

public class FragmentEmergencyEventNor extends BaseFragment implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener,View.OnClickListener{
	
	private View view;
	private FragmentEmergencyEventAdapter adapter;
	private ScrollOverListView refreshListView;
	private PullDownView pullDownView;
	/**
	 * page is 1-based and rows is the page size; onResume resets both before every fresh load.
	 */
	private int page,rows;
	private ViewAnimator viewAnimator;
	private RelativeLayout relativelayout_nodata;
	/**
	 * data holds one string map per event, and results holds that event's EmergencyResultInfo at
	 * the same index.
	 */
	private ArrayList<HashMap<String,String>> data = new ArrayList<>();
	private ArrayList<EmergencyResultInfo> results = new ArrayList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_now_layout, container, false);
			
		init();
		initPullToRefresh();
		return view;
	}
	
	private void init() {
		viewAnimator = (ViewAnimator)view.findViewById(R.id.ViewAnimator);
		relativelayout_nodata = (RelativeLayout)view.findViewById(R.id.relativelayout_nodata);
		relativelayout_nodata.setOnClickListener(this);
		pullDownView = (PullDownView) view.findViewById(R.id.now_pullDownView);
		refreshListView =(ScrollOverListView) pullDownView.getListView();
		refreshListView.setFooterDividersEnabled(false);
		// The adapter starts without a list and receives one through setDataList after each
		// successful load.
		adapter = new FragmentEmergencyEventAdapter(getActivity(), null);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Returning to the fragment always reloads from the first page, ten rows at a time.
		page = 1;
		rows = 10;
		setDataUpdate();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	public void setDataUpdate()
	{
		// The animator is switched back to child 0 at the start of every load, including a retry
		// from the no-data view.
		viewAnimator.setDisplayedChild(0);
		WebserviceImpl ws = new WebserviceImpl();
		String managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
		// The fixed "0" goes with every request, and page and rows are sent as decimal strings,
		// e.g. "2" and "10" for the second page.
		ws.guideEmergencyList(managerId, "0", ""+page, ""+rows, new WebService.HttpResponseListener() {
			
			@Override
			public void onResult(String result) {
				changeDataInRefresh(page, data);
				// Clearing on page 1 makes a refresh replace the results, while later pages append
				// to them.
				if(page==1)
				{
					results.clear();
				}
				JSONObject jo = JSONObject.parseObject(result);
				JSONArray ja = JSONArray.parseArray(jo.getString("list"));
				if(Utils.isnotNull(ja) && ja.size()>0)
				{
					for(int i=0 ; i<ja.size() ; i++)
					{
						EmergencyResultInfo info = new EmergencyResultInfo();
						JSONObject job = JSONObject.parseObject(ja.get(i).toString());
						HashMap<String,String> temp = new HashMap<String, String>();
						temp.put("content",job.getString("content"));
						temp.put("emergencyType",job.getString("emergencyType"));
						temp.put("phone",job.getString("phone"));
						temp.put("itemName",job.getString("itemName"));
						temp.put("itemNo",job.getString("itemNo"));
						temp.put("time",job.getString("time"));
						temp.put("reportUser",job.getString("reportUser"));
						temp.put("state",job.getString("state"));
						temp.put("images",job.getString("images")==null?"":job.getString("images"));
						temp.put("infoId",job.getString("infoId"));
						// A state of "1" marks a handled event, so its resultList is parsed into
						// result, handleUser and handleTime maps; any other state leaves the info
						// without result data.
						if(job.getString("state").equals("1"))//数据处理完成  需要返回的数据
						{
							info.setIsData(true);
							JSONArray resultArray = JSONArray.parseArray(job.getString("resultList"));
							ArrayList<HashMap<String,String>> resultList = new ArrayList<>();
							for(int m=0 ; m<resultArray.size() ; m++)
							{
								JSONObject resultJson = JSONObject.parseObject(resultArray.get(m).toString());
								HashMap<String,String> resultMap = new HashMap<>();
								resultMap.put("result", resultJson.getString("result"));
								resultMap.put("handleUser",resultJson.getString("handleUser"));
								resultMap.put("handleTime",resultJson.getString("handleTime"));
								resultList.add(resultMap);
							}
							info.setData(resultList);
						}
						else//数据处理没有完成 不需要返回的数据
						{
							info.setIsData(false);
						}
						// Both lists gain their entry in the same iteration, so an index into data
						// points at the same event in results.
						results.add(info);
						data.add(temp);
					}
					adapter.setDataList(data,results);
					// The response's total and the number loaded let the base class decide whether
					// more pages remain, e.g. total 25 with 20 loaded after page 2.
					setPullDownViewState(adapter, Integer.valueOf(jo.getString("total")), pullDownView, data.size(), page);
				}
				else
				{
					// An empty or absent list switches to the no-data state instead.
					setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				setErrorHttpChangeUI(page, pullDownView);
				// Stepping back leaves the counter on the last page that loaded, so the next
				// onMore asks for the failed page again; page 1 is never decremented.
				if(page>1)
				{
					page--;
				}
			}
		});
	}
	
	private void initPullToRefresh() {
		// 是否允许滚动获取更多 2表示索引
				pullDownView.enableAutoFetchMore(true, 2);	
		// 设置监听器
				pullDownView.setOnPullDownListener(this);
	}

	@Override
	public void onMore() {
		page++;
		setDataUpdate();
	}

	@Override
	public void onRefresh() {
		page=1;
		setDataUpdate();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(getActivity(),Activity_GuideEmergencyDetails.class);
		// The tapped position is one ahead of the data index, so position 1 opens entry 0, and its
		// infoId is passed under the "foldId" key.
		intent.putExtra("foldId", data.get(position-1).get("infoId"));
		goToOther(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			// Tapping the no-data view repeats the load with the current page and rows.
			case R.id.relativelayout_nodata:
				setDataUpdate();
				break;
		}
		
	}

}
