/*
 * Feeds a list of ModerInfo route items and draws each in one of three styles, chosen by the type
 * given to the constructor. The list from the constructor or from setData is read directly.
 * setData turns an empty list into a single ModerInfo flagged as no data, and getView draws it as
 * a no-data view sized from the guide screen or, failing that, the company screen. Real rows show
 * name, state, content and time, and switch between a blue normal look and a red warning look
 * based on isWarn.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.company.CompanyMainActivity;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.guide.fragment.FragmentRoute;
import com.branezo.tourist.util.LogUtil;

import java.util.List;

public class FragmentNowAdapter extends BaseAdapter {

	private Context context;

	private List<ModerInfo> data;

	/** 列表类型(0/1/2)，决定条目的显示样式 */
	private int type;

	/**
	 * isData is not set here, so until setData receives a non-empty list, every position draws the
	 * no-data view.
	 */
	public FragmentNowAdapter(Context context, List<ModerInfo> data, int type) {
		this.context = context;
		this.data = data;
		this.type = type;
	}

	/** 获取adapter的dataList */
	public List<ModerInfo> getData() {
		return data;
	}

	/** de setter */
	public void setData(List<ModerInfo> dataList) {

		// An empty input gets one no-data ModerInfo added to the caller's own list, which gives a
		// count of 1 and a single no-data view.
		if (dataList.size() == 0) {
			dataList.add(new ModerInfo().setIsNoData(true));
			isData = false;
		} else {
			isData = true;
		}

		this.data = dataList;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared between setData and getView. It is false from construction until a non-empty list
	 * passes through setData.
	 */
	private boolean isData = false;

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		if (!isData) {
			try {
				// 导游端尺寸未初始化时抛出异常，改用企业端的尺寸
				if(GuideMainActivity.noDataItemW == 0){
					// Float.valueOf("a") throws NumberFormatException, which jumps straight to the
					// catch below so that the company screen sizes are used instead.
					Float.valueOf("a");
				}
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_nodata, null);
				RelativeLayout relativelayout_nodata = (RelativeLayout) convertView
						.findViewById(R.id.relativelayout_nodata);
				// The height is the guide no-data height minus the guide FragmentRoute tab title
				// height minus 50, e.g. 900 - 100 - 50 = 750.
				relativelayout_nodata.setLayoutParams(new AbsListView.LayoutParams(
						GuideMainActivity.noDataItemW,
						GuideMainActivity.noDataItemH
								- FragmentRoute.tab_title_h - 50));
			} catch (Exception e) {
				// The fallback uses the same layout, sized from CompanyMainActivity and the
				// company FragmentRoute title height. If this also throws, the exception is
				// dropped and convertView is returned as it stands at that point.
				try{
					convertView = LayoutInflater.from(context).inflate(
							R.layout.layout_nodata, null);
					RelativeLayout relativelayout_nodata = (RelativeLayout) convertView
							.findViewById(R.id.relativelayout_nodata);
					relativelayout_nodata.setLayoutParams(new AbsListView.LayoutParams(
							CompanyMainActivity.noDataItemW,
							CompanyMainActivity.noDataItemH
									- com.branezo.tourist.ui.company.fragment.FragmentRoute.tab_title_h - 50));
				}catch (Exception e1){

				}

			}

		} else {
			ViewHolder viewHolder = null;
			// Only a null convertView is inflated here. A recycled no-data view has no tag, so
			// getTag gives null and the check below rebuilds the row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.route_now_item_layout, null);
				viewHolder.route_item_title = (TextView) convertView
						.findViewById(R.id.route_item_title);
				viewHolder.route_item_state = (TextView) convertView
						.findViewById(R.id.route_item_state);

				viewHolder.route_item_warn = (ImageView) convertView
						.findViewById(R.id.route_item_warn);
				viewHolder.route_item_content = (TextView) convertView
						.findViewById(R.id.route_item_content);
				viewHolder.route_item_time = (TextView) convertView
						.findViewById(R.id.route_item_time);
				viewHolder.route_item_iv = (ImageView) convertView
						.findViewById(R.id.route_item_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// This catches a recycled, untagged no-data view and replaces it with a fresh, tagged
			// row layout.
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.route_now_item_layout, null);
				viewHolder.route_item_title = (TextView) convertView
						.findViewById(R.id.route_item_title);
				viewHolder.route_item_state = (TextView) convertView
						.findViewById(R.id.route_item_state);
				viewHolder.route_item_warn = (ImageView) convertView
						.findViewById(R.id.route_item_warn);
				viewHolder.route_item_content = (TextView) convertView
						.findViewById(R.id.route_item_content);
				viewHolder.route_item_time = (TextView) convertView
						.findViewById(R.id.route_item_time);
				viewHolder.route_item_iv = (ImageView) convertView
						.findViewById(R.id.route_item_iv);
				convertView.setTag(viewHolder);
			}

			// A type outside 0 to 2 matches no case. A new row then keeps its inflated texts, and
			// a recycled row keeps the texts from its earlier position.
			switch (type) {
			case 0:
				viewHolder.route_item_title.setText(data.get(i).getName());
				LogUtil.e("dadt" + data.get(i).isWarn());
				// The normal look is blue state text and badge, a blue marker, a hidden warning
				// icon and a dark grey title. The warning look uses the red set and shows the
				// icon.
				if (!data.get(i).isWarn()) {
					viewHolder.route_item_state.setText(data.get(i).getState());
					viewHolder.route_item_state.setTextColor(context
							.getResources().getColor(R.color.dodgerblue));
					viewHolder.route_item_state
							.setBackgroundResource(R.drawable.state_text_rblue_bg);
					// Type 0 sets the marker as the image source, while types 1 and 2 set it as
					// the view background.
					viewHolder.route_item_iv
							.setImageResource(R.mipmap.route_item_blue);
					viewHolder.route_item_warn.setVisibility(View.GONE);
					viewHolder.route_item_title.setTextColor(context
							.getResources().getColor(R.color.darkgrey));
				} else {
					viewHolder.route_item_state.setText(data.get(i).getState());
					viewHolder.route_item_state.setTextColor(context
							.getResources().getColor(R.color.lightRed));
					viewHolder.route_item_state
							.setBackgroundResource(R.drawable.state_text_red_bg);
					viewHolder.route_item_iv
							.setImageResource(R.mipmap.route_item_red);
					viewHolder.route_item_warn.setVisibility(View.VISIBLE);
					viewHolder.route_item_title.setTextColor(context
							.getResources().getColor(R.color.lightRed));
				}
				viewHolder.route_item_content.setText(data.get(i).getContent());
				// Appending an empty string turns any getTime value into text; null becomes
				// "null".
				viewHolder.route_item_time.setText(data.get(i).getTime() + "");
				break;
			case 1:
				viewHolder.route_item_title.setText(data.get(i).getName());
				if (!data.get(i).isWarn()) {
					viewHolder.route_item_state.setText(data.get(i).getState());
					viewHolder.route_item_state.setTextColor(context
							.getResources().getColor(R.color.dodgerblue));
					viewHolder.route_item_state
							.setBackgroundResource(R.drawable.state_text_rblue_bg);
					viewHolder.route_item_iv
							.setBackgroundResource(R.mipmap.route_item_blue);
					viewHolder.route_item_warn.setVisibility(View.GONE);
					viewHolder.route_item_title.setTextColor(context
							.getResources().getColor(R.color.darkgrey));
				} else {
					viewHolder.route_item_state.setText(data.get(i).getState());
					viewHolder.route_item_state.setTextColor(context
							.getResources().getColor(R.color.lightRed));
					viewHolder.route_item_state
							.setBackgroundResource(R.drawable.state_text_red_bg);
					viewHolder.route_item_iv
							.setBackgroundResource(R.mipmap.route_item_red);
					viewHolder.route_item_warn.setVisibility(View.VISIBLE);
					viewHolder.route_item_title.setTextColor(context
							.getResources().getColor(R.color.lightRed));
				}
				viewHolder.route_item_content.setText(data.get(i).getContent());
				viewHolder.route_item_time.setText(data.get(i).getTime() + "");
				break;
			case 2:
				viewHolder.route_item_title.setText(data.get(i).getName());
				// Type 2 sets the state text once before the branch; otherwise it draws the same
				// as type 1.
				viewHolder.route_item_state.setText(data.get(i).getState());
				LogUtil.e("iswarn--->" + data.get(i).isWarn());
				if (!data.get(i).isWarn()) {
					viewHolder.route_item_state.setTextColor(context
							.getResources().getColor(R.color.dodgerblue));
					viewHolder.route_item_state
							.setBackgroundResource(R.drawable.state_text_rblue_bg);
					viewHolder.route_item_iv
							.setBackgroundResource(R.mipmap.route_item_blue);
					viewHolder.route_item_warn.setVisibility(View.GONE);
					viewHolder.route_item_title.setTextColor(context
							.getResources().getColor(R.color.darkgrey));
				} else {
					viewHolder.route_item_state.setTextColor(context
							.getResources().getColor(R.color.lightRed));
					viewHolder.route_item_state
							.setBackgroundResource(R.drawable.state_text_red_bg);
					viewHolder.route_item_iv
							.setBackgroundResource(R.mipmap.route_item_red);
					viewHolder.route_item_warn.setVisibility(View.VISIBLE);
					viewHolder.route_item_title.setTextColor(context
							.getResources().getColor(R.color.lightRed));
				}
				viewHolder.route_item_content.setText(data.get(i).getContent());
				viewHolder.route_item_time.setText(data.get(i).getTime() + "");
				break;
			}

		}
		return convertView;
	}

	/**
	 * Holds a row's child views, stored as the row's tag, so that a recycled row can skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView route_item_title, route_item_state, route_item_content,
				route_item_time;
		ImageView route_item_warn, route_item_iv;
	}

}
