/*
 * Shows the detail of one team itinerary. onCreateView inflates the layout, takes the manager id,
 * item id and type from the hosting TeamDetailsActivity, binds the views in init, then calls
 * setData, which requests the detail through WebserviceImpl.guideItemDetail. The callback parses
 * the JSON reply and fills the fixed text fields. It then appends one inflated team_detail_child
 * row per entry of the local, travel, guide and bus lists into their containers, and guide and bus
 * rows open detail screens with the tapped entry's data. init must run before setData, because the
 * request uses the ids init copies and the callback writes into the views it binds.
 */
package com.branezo.tourist.ui.manager.fragment.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.enforce.ActivityTeamGuideDetail;
import com.branezo.tourist.ui.guide.ActivityTeamBusDetail;
import com.branezo.tourist.ui.guide.TeamDetailsActivity;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import okhttp3.Call;

public class FragmentTeam extends BaseFragment{
	private View view;
	/**
	 * Set by casting getActivity() in onCreateView, so this fragment only works hosted by
	 * TeamDetailsActivity; any other host makes the cast throw ClassCastException.
	 */
	private TeamDetailsActivity activity;
	private String managerId;
	private String itemId;
	private String type;
	private LinearLayout layout_car;
	private LinearLayout layout_guide;
	private LinearLayout layout_team;
	private LinearLayout layout_localtravel;
	private TextView trip_num_value;
	private TextView line_value;
	private TextView team_people_num_value;
	private TextView route_date_value;
	private TextView depart_time_value;
	private TextView return_time_value;
	private TextView depart_car_num_value;
	private TextView return_car_num_value;
	private TextView depart_city_value;
	private TextView remark_value;
	private TextView line_detail_value;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//加载xml文件
		view=inflater.inflate(R.layout.frame_team_team_layout,container,false);
		activity=(TeamDetailsActivity)getActivity();
		init();
		// Must come after init: the request is built from managerId, itemId and type, and the
		// callback writes into the views init looks up.
		setData();
		return view;
	}

	/**
	 * Only defers to the superclass, so becoming visible again triggers no reload; data is fetched
	 * once per onCreateView.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	/**
	 * Reads the request parameters from the host activity and caches every view the response
	 * callback will fill.
	 */
	private void init(){
		managerId=activity.getManagerId();
		itemId=activity.getItemId();
		type=activity.getType();
		layout_team=(LinearLayout)view.findViewById(R.id.layout_team);
		layout_localtravel=(LinearLayout)view.findViewById(R.id.layout_localtravel);
		layout_guide=(LinearLayout)view.findViewById(R.id.layout_guide);
		layout_car=(LinearLayout)view.findViewById(R.id.layout_car);
		trip_num_value=(TextView)view.findViewById(R.id.trip_num_value);
		line_value=(TextView)view.findViewById(R.id.line_value);
		team_people_num_value=(TextView)view.findViewById(R.id.team_people_num_value);
		route_date_value=(TextView)view.findViewById(R.id.route_date_value);
		depart_time_value=(TextView)view.findViewById(R.id.depart_time_value);
		return_time_value=(TextView)view.findViewById(R.id.return_time_value);
		depart_car_num_value=(TextView)view.findViewById(R.id.depart_car_num_value);
		return_car_num_value=(TextView)view.findViewById(R.id.return_car_num_value);
		depart_city_value=(TextView)view.findViewById(R.id.depart_city_value);
		remark_value=(TextView)view.findViewById(R.id.remark_value);
		line_detail_value=(TextView)view.findViewById(R.id.line_detail_value);
	}
	public void setData() {
		WebserviceImpl impl = new WebserviceImpl();
		// onResult receives the raw reply text and fills the screen. Rows are only appended to the
		// four containers and never removed, so each reply adds to whatever rows they already
		// hold.
		impl.guideItemDetail(managerId, itemId,type, new WebService.HttpResponseListener() {
			@Override
			public void onResult(String result) {
				JSONObject jsonObject = JSONObject.parseObject(result);

				trip_num_value.setText(jsonObject.getString("itemId"));
				line_value.setText(jsonObject.getString("name"));
				team_people_num_value.setText(jsonObject.getString("peopleNum"));
				// Joined with a hyphen. A missing field comes back as null from getString and is
				// concatenated as the text "null".
				route_date_value.setText(jsonObject.getString("departureDate")+"-"+jsonObject.getString("returnDate"));

				depart_time_value.setText(jsonObject.getString("receiveDate"));
				return_time_value.setText(jsonObject.getString("sendDate"));
				// Trip text counts as absent when the key is missing or its value is the empty
				// string; both cases show the placeholder instead.
				if(jsonObject.getString("trip")!=null&&!"".equals(jsonObject.getString("trip"))){
					String tripStr="";
					tripStr = tripStr+ jsonObject.getString("trip");
					// Html.fromHtml drops the markup so only the plain trip text is shown, trimmed
					// of surrounding whitespace.
					String tripText = Html.fromHtml(tripStr).toString().trim();
					line_detail_value.setText(tripText);
					// Text that wraps to several lines is left-aligned for reading; a single line
					// stays right-aligned like the other value fields.
					if(line_detail_value.getLineCount()>1){
						line_detail_value.setGravity(Gravity.LEFT);
					}else{
						line_detail_value.setGravity(Gravity.RIGHT);
					}
				}else{
					line_detail_value.setText("暂无");
				}
				String departStr="";
				String returnStr="";
				// Builds the departure summary: each entry contributes its departure value, read
				// through StringUtils.getString, followed by its number. For example, entries
				// {departure:A, number:1} and {departure:B, number:2} give "A1,B2". A missing
				// goList becomes empty and leaves the label blank.
				JSONArray goList=JSONArray.parseArray(jsonObject.getString("goList"));
				if(goList==null){
					goList = new JSONArray();
				}
				for(int i=0;i<goList.size();i++){
					departStr=departStr+StringUtils.getString(JSONObject.parseObject(goList.get(i).toString()),"departure");
					departStr=departStr+JSONObject.parseObject(goList.get(i).toString()).getString("number");
					// Adds the comma only between entries, so none trails after the last one.
					if(i!=goList.size()-1){
						departStr=departStr+",";
					}
				}
				depart_car_num_value.setText(departStr);

				// Same scheme as goList, but it reads the "return" key for each entry.
				JSONArray retList=JSONArray.parseArray(jsonObject.getString("retList"));
				if(retList==null){
					retList = new JSONArray();
				}
				for(int i=0;i<retList.size();i++){
					returnStr=returnStr+StringUtils.getString(JSONObject.parseObject(retList.get(i).toString()),"return");
					returnStr=returnStr+JSONObject.parseObject(retList.get(i).toString()).getString("number");
					if(i!=retList.size()-1){
						returnStr=returnStr+",";
					}
				}
				return_car_num_value.setText(returnStr);

				depart_city_value.setText(jsonObject.getString("departureCity"));
				remark_value.setText(jsonObject.getString("remark"));

				//当地地接
				JSONArray entryList=JSONArray.parseArray(jsonObject.getString("entryList"));
				if(entryList==null){
					entryList = new JSONArray();
				}
				for(int i=0;i<entryList.size();i++){
					// Each row is inflated without a parent and then added to its container; only
					// the name label is filled for local-travel rows.
					View view_layout_team=getActivity().getLayoutInflater().inflate(R.layout.team_detail_child,null);
					TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
					tv_name.setText(JSONObject.parseObject(entryList.get(i).toString()).getString("name"));
					layout_localtravel.addView(view_layout_team);
				}

				// Travel-agency rows go into layout_team and, like local rows, show the name only
				// with no click action.
				JSONArray traList=JSONArray.parseArray(jsonObject.getString("traList"));
				if(traList==null){
					traList = new JSONArray();
				}
				for(int i=0;i<traList.size();i++){
					View view_layout_team=getActivity().getLayoutInflater().inflate(R.layout.team_detail_child,null);
					TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
					tv_name.setText(JSONObject.parseObject(traList.get(i).toString()).getString("name"));
					layout_team.addView(view_layout_team);
				}

				JSONArray guideList = JSONArray.parseArray(jsonObject.getString("guideList"));
				if(guideList==null){
					//没有guideList时改用leaderList
					guideList = JSONArray.parseArray(jsonObject.getString("leaderList"));
				}
				// Reached when neither guideList nor leaderList is present, so the loop simply
				// adds no guide rows.
				if(guideList==null){
					guideList = new JSONArray();
				}
				for(int i=0;i<guideList.size();i++){
					View view_layout_team=getActivity().getLayoutInflater().inflate(R.layout.team_detail_child,null);
					TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
					tv_name.setText(JSONObject.parseObject(guideList.get(i).toString()).getString("name"));
					TextView team_child_value = (TextView) view_layout_team.findViewById(R.id.team_child_value);
					// Guide rows reveal the value label, and the whole row is clickable.
					team_child_value.setVisibility(View.VISIBLE);
					// Captured as a final local per iteration so each row's listener opens its own
					// guide's detail.
					final String idCard=JSONObject.parseObject(guideList.get(i).toString()).getString("idCard");
					layout_guide.addView(view_layout_team);
					view_layout_team.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent=new Intent(getActivity(), ActivityTeamGuideDetail.class);
							intent.putExtra("idCard",idCard);
							// The screen change is handed to goToOther with the guide's idCard as
							// the only extra.
							goToOther(intent);
						}
					});
				}
				JSONArray busList = JSONArray.parseArray(jsonObject.getString("busList"));
				if(busList==null){
					busList = new JSONArray();
				}
				for(int i=0;i<busList.size();i++){
					View view_layout_team=getActivity().getLayoutInflater().inflate(R.layout.team_detail_child,null);
					TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);

					TextView team_child_value = (TextView) view_layout_team.findViewById(R.id.team_child_value);
					team_child_value.setVisibility(View.VISIBLE);

					// All four bus fields are captured per iteration for the click listener; the
					// row's name label shows busNum.
					final String busNum=JSONObject.parseObject(busList.get(i).toString()).getString("busNum");
					final String busCompany=JSONObject.parseObject(busList.get(i).toString()).getString("busCompany");
					final String driverPhone=JSONObject.parseObject(busList.get(i).toString()).getString("driverPhone");
					final String driverName=JSONObject.parseObject(busList.get(i).toString()).getString("driverName");

					tv_name.setText(JSONObject.parseObject(busList.get(i).toString()).getString("busNum"));
					// This looks up the same team_child_value label made visible above. Unlike
					// guide rows, only this label responds to taps, not the whole row.
					TextView tv_value = (TextView) view_layout_team.findViewById(R.id.team_child_value);
					tv_value.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent=new Intent(getActivity(), ActivityTeamBusDetail.class);
							intent.putExtra("busNum",busNum);
							intent.putExtra("busCompany",busCompany);
							intent.putExtra("driverPhone",driverPhone);
							intent.putExtra("driverName",driverName);
							goToOther(intent);
						}
					});
					layout_car.addView(view_layout_team);
				}
			}

			// Failures are ignored, so the views keep their layout defaults and no rows are added.
			@Override
			public void onError(Call call, Exception e) {

			}
		});
	}

}
