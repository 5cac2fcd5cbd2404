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
		setData();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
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
		impl.guideItemDetail(managerId, itemId,type, new WebService.HttpResponseListener() {
			@Override
			public void onResult(String result) {
				JSONObject jsonObject = JSONObject.parseObject(result);

				trip_num_value.setText(jsonObject.getString("itemId"));
				line_value.setText(jsonObject.getString("name"));
				team_people_num_value.setText(jsonObject.getString("peopleNum"));
				route_date_value.setText(jsonObject.getString("departureDate")+"-"+jsonObject.getString("returnDate"));

				depart_time_value.setText(jsonObject.getString("receiveDate"));
				return_time_value.setText(jsonObject.getString("sendDate"));
				if(jsonObject.getString("trip")!=null&&!"".equals(jsonObject.getString("trip"))){
					String tripStr="";
					tripStr = tripStr+ jsonObject.getString("trip");
					String str = Html.fromHtml(tripStr).toString().trim();
					line_detail_value.setText(str);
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
				JSONArray jsonArray=JSONArray.parseArray(jsonObject.getString("goList"));
				if(jsonArray==null){
					jsonArray = new JSONArray();
				}
				for(int i=0;i<jsonArray.size();i++){
					departStr=departStr+StringUtils.getString(JSONObject.parseObject(jsonArray.get(i).toString()),"departure");
					departStr=departStr+JSONObject.parseObject(jsonArray.get(i).toString()).getString("number");
					if(i!=jsonArray.size()-1){
						departStr=departStr+",";
					}
				}
				depart_car_num_value.setText(departStr);

				JSONArray jsonArray1=JSONArray.parseArray(jsonObject.getString("retList"));
				if(jsonArray1==null){
					jsonArray1 = new JSONArray();
				}
				for(int i=0;i<jsonArray1.size();i++){
					returnStr=returnStr+StringUtils.getString(JSONObject.parseObject(jsonArray1.get(i).toString()),"return");
					returnStr=returnStr+JSONObject.parseObject(jsonArray1.get(i).toString()).getString("number");
					if(i!=jsonArray1.size()-1){
						returnStr=returnStr+",";
					}
				}
				return_car_num_value.setText(returnStr);

				depart_city_value.setText(jsonObject.getString("departureCity"));
				remark_value.setText(jsonObject.getString("remark"));

				//当地地接
				JSONArray jsonArray2=JSONArray.parseArray(jsonObject.getString("entryList"));
				if(jsonArray2==null){
					jsonArray2 = new JSONArray();
				}
				for(int i=0;i<jsonArray2.size();i++){
					View view_layout_team=getActivity().getLayoutInflater().inflate(R.layout.team_detail_child,null);
					TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
					tv_name.setText(JSONObject.parseObject(jsonArray2.get(i).toString()).getString("name"));
					layout_localtravel.addView(view_layout_team);
				}

				JSONArray jsonArray3=JSONArray.parseArray(jsonObject.getString("traList"));
				if(jsonArray3==null){
					jsonArray3 = new JSONArray();
				}
				for(int i=0;i<jsonArray3.size();i++){
					View view_layout_team=getActivity().getLayoutInflater().inflate(R.layout.team_detail_child,null);
					TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
					tv_name.setText(JSONObject.parseObject(jsonArray3.get(i).toString()).getString("name"));
					layout_team.addView(view_layout_team);
				}

				JSONArray jsonArray4 = JSONArray.parseArray(jsonObject.getString("guideList"));
				if(jsonArray4==null){
					//没有guideList时改用leaderList
					jsonArray4 = JSONArray.parseArray(jsonObject.getString("leaderList"));
				}
				if(jsonArray4==null){
					jsonArray4 = new JSONArray();
				}
				for(int i=0;i<jsonArray4.size();i++){
					View view_layout_team=getActivity().getLayoutInflater().inflate(R.layout.team_detail_child,null);
					TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
					tv_name.setText(JSONObject.parseObject(jsonArray4.get(i).toString()).getString("name"));
					TextView team_child_value = (TextView) view_layout_team.findViewById(R.id.team_child_value);
					team_child_value.setVisibility(View.VISIBLE);
					final String idCard=JSONObject.parseObject(jsonArray4.get(i).toString()).getString("idCard");
					layout_guide.addView(view_layout_team);
					view_layout_team.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent=new Intent(getActivity(), ActivityTeamGuideDetail.class);
							intent.putExtra("idCard",idCard);
							goToOther(intent);
						}
					});
				}
				JSONArray jsonArray5 = JSONArray.parseArray(jsonObject.getString("busList"));
				if(jsonArray5==null){
					jsonArray5 = new JSONArray();
				}
				for(int i=0;i<jsonArray5.size();i++){
					View view_layout_team=getActivity().getLayoutInflater().inflate(R.layout.team_detail_child,null);
					TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);

					TextView team_child_value = (TextView) view_layout_team.findViewById(R.id.team_child_value);
					team_child_value.setVisibility(View.VISIBLE);

					final String busNum=JSONObject.parseObject(jsonArray5.get(i).toString()).getString("busNum");
					final String busCompany=JSONObject.parseObject(jsonArray5.get(i).toString()).getString("busCompany");
					final String driverPhone=JSONObject.parseObject(jsonArray5.get(i).toString()).getString("driverPhone");
					final String driverName=JSONObject.parseObject(jsonArray5.get(i).toString()).getString("driverName");

					tv_name.setText(JSONObject.parseObject(jsonArray5.get(i).toString()).getString("busNum"));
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

			@Override
			public void onError(Call call, Exception e) {

			}
		});
	}

}
