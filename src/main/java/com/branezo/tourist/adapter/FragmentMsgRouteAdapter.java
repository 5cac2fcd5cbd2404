/*
 * Feeds a list with message rows in one of two modes, route messages or complaint messages, and
 * each row is a string map. Callers pass the rows and the mode together through setDataList before
 * the list draws. getView then reads the map keys that belong to that mode. An empty list becomes
 * a single placeholder row, so the list shows one no-data view instead of nothing.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.guide.fragment.FragmentMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 游客应用fragmentMsg的adapter
 */
public class FragmentMsgRouteAdapter extends BaseAdapter {

	private Context context;
	
	private List<String> data;
	/** 当前界面 0:表示fragmentMsgRoute  1:表示fragmentMsgComplain */
	public static final int FRAGMENTMSGROUTE = 0;
	public static final int FRAGMENTMSGCOMPLAIN = 1;
	/**
	 * Set only by setDataList. It picks which map keys getView reads, either FRAGMENTMSGROUTE or
	 * FRAGMENTMSGCOMPLAIN.
	 */
	private int currentState = 0;
	
	private List<HashMap<String, String>> dataList=new ArrayList<HashMap<String,String>>();
	
	public FragmentMsgRouteAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}
	
	/** 获取adapter的dataList */
	public List<HashMap<String, String>> getDataList() {
		return dataList;
	}
	/** de setter */
	public void setDataList(List<HashMap<String, String>> dataList, int state) {
		
		// An empty input gets one blank map added to the caller's own list. getCount then returns
		// 1 and getView draws the no-data layout once, and isData records that this row is a
		// placeholder.
		if (dataList.size() == 0) {
			dataList.add(new HashMap<String, String>());
			isData = false;
		}else{
			isData = true;
		}
		
		this.currentState = state;
		this.dataList = dataList;
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * getView reads this to choose the no-data layout or real rows. It stays false until
	 * setDataList has seen a non-empty list, so the adapter starts in no-data mode.
	 */
	private boolean isData = false;
	@Override
	public View getView(final int position, View convertView,
						ViewGroup parent) {
		if (!isData) {
			// The no-data view is inflated fresh on each call and never tagged, so a recycled one
			// fails the getTag check below and is replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_nodata, null);
			RelativeLayout relativelayout_nodata = (RelativeLayout) convertView.findViewById(R.id.relativelayout_nodata);
			// The height is the guide screen's no-data height minus the message tab title height
			// minus 50 more, e.g. 900 - 100 - 50 = 750.
			relativelayout_nodata.setLayoutParams(new AbsListView.LayoutParams(GuideMainActivity.noDataItemW, GuideMainActivity.noDataItemH - FragmentMsg.tab_title_h - 50));
		}else{
			ViewHolder viewHolder = null;
			// Only views carrying a ViewHolder tag are reused; untagged ones come from the no-data
			// layout and must be inflated again.
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.frame_msg_route_item_layout, null);
				viewHolder.title_tv = (TextView) convertView.findViewById(R.id.msg_route_item_title);
				viewHolder.state_tv = (TextView) convertView.findViewById(R.id.msg_route_item_state);
				viewHolder.time_tv = (TextView) convertView.findViewById(R.id.msg_route_item_time);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			/** FragmentMsgRoute界面 */
			if (currentState == FRAGMENTMSGROUTE) {
				viewHolder.title_tv.setText(dataList.get(position).get("name"));
				viewHolder.state_tv.setText(dataList.get(position).get("op"));
				viewHolder.time_tv.setTextColor(context.getResources().getColor(R.color.darkgrey));
				viewHolder.time_tv.setText(dataList.get(position).get("date"));
			}else
			/** FragmentMsgComplain 界面 */
			if (currentState == FRAGMENTMSGCOMPLAIN) {
				viewHolder.title_tv.setText(dataList.get(position).get("remark"));
				// In complaint mode the row has no state text, so that field is hidden.
				viewHolder.state_tv.setVisibility(View.GONE);
				viewHolder.time_tv.setTextColor(context.getResources().getColor(R.color.darkgrey));
				viewHolder.time_tv.setText(dataList.get(position).get("itemDate"));
			}
		}
		return convertView;
	}
	class ViewHolder{
		TextView title_tv;
		TextView state_tv;
		TextView time_tv;
	}


}
