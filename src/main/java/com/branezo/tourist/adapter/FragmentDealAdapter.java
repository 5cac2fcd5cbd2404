package com.branezo.tourist.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one row per map in mList, read by the keys itemName, itemNo, aroseDate, aroseAddress,
 * reportUser, reportTime and type. The constructor and setData keep the caller's list reference.
 */
public class FragmentDealAdapter extends BaseAdapter{
	private Context mContext;
	private List<HashMap<String, String>> mList = new ArrayList<HashMap<String,String>>();
	private LayoutInflater inflater;
	private int page;

	public FragmentDealAdapter(Context context,
			List<HashMap<String, String>> manageMessageDealInfos, int page) {
		this.mContext = context;
		this.mList = manageMessageDealInfos;
		inflater = LayoutInflater.from(mContext);
		this.page = page;
	}

	public List<HashMap<String, String>> getData() {
		return mList;
	}

	/**
	 * Replaces the list reference only. The list shows the new rows only after
	 * notifyDataSetChanged is called.
	 */
	public void setData(List<HashMap<String, String>> data) {
		this.mList = data;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Ids are positions, so they change whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row carries its ViewHolder in the tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_manager_message_deal,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any field that fails Utils.isnotNull shows the placeholder text instead.
		holder.itemName
				.setText((Utils.isnotNull("" + mList.get(position).get("itemName"))) ? ""
						+ mList.get(position).get("itemName")
						: "未知");
		holder.itemNo
				.setText((Utils.isnotNull("" + mList.get(position).get("itemNo"))) ? ""
						+ mList.get(position).get("itemNo")
						: "未知");

		holder.aroseDate
				.setText(
						Utils.isnotNull(mList.get(position).get("aroseDate")) ? mList
								.get(position).get("aroseDate") : "未知");

		holder.aroseAddress
				.setText(
						Utils.isnotNull(mList.get(position).get("aroseAddress")) ? mList
								.get(position).get("aroseAddress")
								: "未知");

		holder.reportUser
				.setText(
						Utils.isnotNull(mList.get(position).get("reportUser")) ? mList
								.get(position).get("reportUser") : "未知");

		holder.reportTime
				.setText(
						Utils.isnotNull(mList.get(position).get("reportTime")) ? mList
								.get(position).get("reportTime") : "未知");

		// type is a comma-separated list, and each entry becomes one orange label. Example:
		// "A,B,C" gives three labels, and B and C each get a 10dp left margin.
		if (Utils.isnotNull(mList.get(position).get("type"))) {
			holder.type.setVisibility(View.VISIBLE);
			String type = mList.get(position).get("type");
			// String.split drops trailing empty entries, so "A,B," gives two labels.
			String[] arr = type.split(",");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT);
			params.leftMargin = Utils.dip2px(10, mContext);
			if (page ==1) {
				holder.type.removeAllViews();
			}
			for (int i = 0; i < arr.length; i++) {
				TextView tv = new TextView(mContext);
				tv.setText(arr[i]);
				tv.setTextColor(mContext.getResources().getColor(R.color.orange));
				tv.setBackgroundResource(R.mipmap.label_orange);
				tv.setGravity(Gravity.CENTER);
				// The first label gets no margin, so the 10dp gap falls only between labels. All
				// later labels share this one LayoutParams instance.
				if (i != 0) {
					tv.setLayoutParams(params);
				}
				holder.type.addView(tv);
			}
		} else {
			// Rows without a type hide the label container completely.
			holder.type.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		private TextView itemName;
		private TextView itemNo;
		private TextView aroseDate;
		private TextView aroseAddress;
		private TextView reportUser;
		private TextView reportTime;
		private LinearLayout type;

		public ViewHolder(View view) {
			itemName = (TextView) view
					.findViewById(R.id.message_deal_itemName);
			itemNo = (TextView) view.findViewById(R.id.message_deal_itemNo);
			aroseDate = (TextView) view
					.findViewById(R.id.message_deal_aroseDate);
			aroseAddress = (TextView) view
					.findViewById(R.id.message_deal_aroseAddress);
			reportUser = (TextView) view
					.findViewById(R.id.message_deal_reportUser);
			reportTime = (TextView) view
					.findViewById(R.id.message_deal_reportTime);
			type = (LinearLayout) view.findViewById(R.id.message_deal_ll);
		}
	}
}
