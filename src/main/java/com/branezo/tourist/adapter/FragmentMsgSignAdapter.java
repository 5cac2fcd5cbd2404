/*
 * Feeds a list of sign-in records, each a string map. A row can show an arrival part and a leave
 * part, each with a state label, a time line and a photo. setDataList must be called before the
 * list draws; an empty list becomes one blank placeholder row that is drawn as a no-data view.
 * Photos load through the Universal Image Loader singleton, and tapping one opens PictureActivity
 * with a one-item image list. A part is shown only when its state key holds a non-empty value.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.guide.fragment.FragmentMsg;
import com.branezo.tourist.util.StringUtils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 游客应用fragmentMsg的adapter
 */
public class FragmentMsgSignAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<String> data;
	
	private ArrayList<HashMap<String, String>> dataList=new ArrayList<HashMap<String,String>>();
	
	public FragmentMsgSignAdapter(Context context, ArrayList<String> data) {
		this.context = context;
		this.data = data;
	}
	
	/** 获取adapter的dataList */
	public ArrayList<HashMap<String, String>> getDataList() {
		return dataList;
	}
	/** de setter */
	public void setDataList(ArrayList<HashMap<String, String>> dataList) {
		
		// An empty input gets one blank map added to the caller's own list, so getCount returns 1
		// and getView draws a single no-data view.
		if (dataList.size() == 0) {
			dataList.add(new HashMap<String, String>());
			isData = false;
		}else{
			isData = true;
		}
		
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
	 * setDataList receives a non-empty list.
	 */
	private  boolean isData = false;
	@Override
	public View getView(final int i, View convertView,
						ViewGroup parent) {
		if (!isData) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_nodata, null);
			RelativeLayout relativelayout_nodata = (RelativeLayout) convertView.findViewById(R.id.relativelayout_nodata);
			// The height is the guide screen's no-data height minus the message tab title height
			// minus 50, e.g. 900 - 100 - 50 = 750.
			relativelayout_nodata.setLayoutParams(new AbsListView.LayoutParams(GuideMainActivity.noDataItemW, GuideMainActivity.noDataItemH - FragmentMsg.tab_title_h - 50));
		}else{
			ViewHolder viewHolder = null;
			// The no-data view carries no tag, so a recycled one lands here and is replaced by a
			// fresh row layout.
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.frame_msg_sign_item_layout, null);

				viewHolder.img = (ImageView) convertView.findViewById(R.id.sign_item_img);
				viewHolder.title = (TextView) convertView.findViewById(R.id.msg_sign_item_title);
				viewHolder.arrive_ll = (LinearLayout) convertView.findViewById(R.id.msg_sign_item_arrive_ll);
				viewHolder.arrive_iv = (RoundedImageView) convertView.findViewById(R.id.msg_sign_item_arrive_iv);
				viewHolder.arrive_sign = (TextView) convertView.findViewById(R.id.msg_sign_item_arrive_sign);
				viewHolder.leave_ll = (LinearLayout) convertView.findViewById(R.id.msg_sign_item_leave_ll);
				viewHolder.leave_sign = (TextView) convertView.findViewById(R.id.msg_sign_item_leave_sign);
				viewHolder.leave_iv = (RoundedImageView) convertView.findViewById(R.id.msg_sign_item_leave_iv);

				viewHolder.name = (TextView) convertView.findViewById(R.id.msg_sign_item_name);
				viewHolder.msg_sign_item_state = (TextView) convertView.findViewById(R.id.msg_sign_item_state);
				viewHolder.msg_sign_item_state_leave = (TextView) convertView.findViewById(R.id.msg_sign_item_state_leave);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			DisplayImageOptions options;
			// The options are rebuilt on every call. The fail icon stands in while an image loads,
			// when loading fails, and when the URI is null or empty.
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.mipmap.fail_icon)
					.showImageForEmptyUri(R.mipmap.fail_icon)
					.showImageOnLoading(R.mipmap.fail_icon).build();//使用DisplayImageOptions.Builder()创建DisplayImageOptions


			// The arrival block shows only when arriveState is non-null and non-empty; otherwise
			// the whole block is hidden.
			if(dataList.get(i).get("arriveState") != null && !dataList.get(i).get("arriveState").equals("")){
				viewHolder.arrive_ll.setVisibility(View.VISIBLE);
				// The label shows whatever StringUtils.checkSignState returns for the raw state
				// string.
				viewHolder.msg_sign_item_state.setText(StringUtils.checkSignState(dataList.get(i).get("arriveState")));
				viewHolder.arrive_sign.setText("抵达签到:"+dataList.get(i).get("arriveDate"));
				ImageLoader.getInstance().displayImage(dataList.get(i).get("arriveImg"), viewHolder.arrive_iv,options);
				// A new listener is set on each bind and replaces the one from the row's earlier
				// position, so a recycled view opens this position's photo.
				viewHolder.arrive_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ArrayList<String> imageList = new ArrayList<String>();
						imageList.add(dataList.get(i).get("arriveImg"));
						Intent intent = new Intent(context, PictureActivity.class);
						// position is the row index i, while imgList holds only this one URL.
						intent.putExtra("position",i);
						intent.putStringArrayListExtra(
								"imgList", imageList);
						context.startActivity(intent);
					}
				});

				// State "0" colors the label and the time line black; any other non-empty state
				// colors both red.
				if(dataList.get(i).get("arriveState").equals("0")){
					viewHolder.msg_sign_item_state.setTextColor(context.getResources().getColor(R.color.black));
					viewHolder.arrive_sign.setTextColor(context.getResources().getColor(R.color.black));
				}else{
					viewHolder.msg_sign_item_state.setTextColor(context.getResources().getColor(R.color.red));
					viewHolder.arrive_sign.setTextColor(context.getResources().getColor(R.color.red));
				}
			}else{
				viewHolder.arrive_ll.setVisibility(View.GONE);
			}

			// The leave block follows the same rules as the arrival block, using the leaveState,
			// leaveDate and leaveImg keys.
			if(dataList.get(i).get("leaveState") != null && !dataList.get(i).get("leaveState").equals("")){
				viewHolder.leave_ll.setVisibility(View.VISIBLE);
				viewHolder.msg_sign_item_state_leave.setText(StringUtils.checkSignState(dataList.get(i).get("leaveState")));
				viewHolder.leave_sign.setText("离开签到"+dataList.get(i).get("leaveDate"));
				ImageLoader.getInstance().displayImage(dataList.get(i).get("leaveImg"), viewHolder.leave_iv,options);
				viewHolder.leave_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ArrayList<String> imageList = new ArrayList<String>();
						imageList.add(dataList.get(i).get("leaveImg"));
						Intent intent = new Intent(context, PictureActivity.class);
						intent.putExtra("position",i);
						intent.putStringArrayListExtra(
								"imgList", imageList);
						context.startActivity(intent);
					}
				});
				if(dataList.get(i).get("leaveState").equals("0")){
					viewHolder.msg_sign_item_state_leave.setTextColor(context.getResources().getColor(R.color.black));
					viewHolder.leave_sign.setTextColor(context.getResources().getColor(R.color.black));
				}else{
					viewHolder.msg_sign_item_state_leave.setTextColor(context.getResources().getColor(R.color.red));
					viewHolder.leave_sign.setTextColor(context.getResources().getColor(R.color.red));
				}
			}else{
				viewHolder.leave_ll.setVisibility(View.GONE);
			}

			// Title and name are set on every real row whether or not either sign block shows. A
			// missing key passes null, which the TextView shows as empty text.
			viewHolder.title.setText(dataList.get(i).get("name"));
			viewHolder.name.setText(dataList.get(i).get("itemName"));





		}
		return convertView;
	}
	class ViewHolder{
		RoundedImageView arrive_iv;
		LinearLayout arrive_ll;
		TextView arrive_sign;
		ImageView img;
		RoundedImageView leave_iv;
		LinearLayout leave_ll;
		TextView leave_sign;
		TextView msg_sign_item_state;
		TextView msg_sign_item_state_leave;
		TextView name;
		TextView title;
	}


}
