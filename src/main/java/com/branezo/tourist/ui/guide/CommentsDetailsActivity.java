/*
 * Shows the details of one tour evaluation, using the name extra in the title. A header block
 * lists the guide, the dates, the day count and the route name, and six rating bars plus a remark
 * text show the per-category scores. onCreate reads the name, itemId, scoreId and type extras,
 * binds the views in init and then calls setData. setData requests the evaluation and fills those
 * views when the reply arrives.
 */
package com.branezo.tourist.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import okhttp3.Call;

public class CommentsDetailsActivity extends BaseActivity{
	private RatingBar ab_Rank;
	private TextView router_name,rank,way,time,day;
	private TextView content;
	private RatingBar rb_tour,rb_hotel,rb_diet,rb_shopping,rb_traffic,rb_router_serve;//旅游安排，酒店安排，餐饮安排，购物安排,交通安排，导游服务
	/**
	 * All four come straight from the intent; itemId, scoreId and type are passed unchanged to the
	 * appraiseDetail request.
	 */
	private String name,itemId,scoreId,type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentsdetails);

		name = getIntent().getStringExtra("name");
		itemId = getIntent().getStringExtra("itemId");
		scoreId = getIntent().getStringExtra("scoreId");
		type = getIntent().getStringExtra("type");

		// init must run first because the response callback writes into the views that init looks
		// up.
		init();
		setData();
	}

	/** 初始化
	 */
	private void init(){

		// 返回按钮
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.header_title)).setText(name+"的评价详情");

		ab_Rank = (RatingBar)findViewById(R.id.comments_details_ratingBar);
		router_name = (TextView) findViewById(R.id.comments_details_tour_name);
		rank = (TextView) findViewById(R.id.comments_details_rank);
		way = (TextView) findViewById(R.id.comments_details_way);
		time = (TextView) findViewById(R.id.comments_details_time);
		day = (TextView) findViewById(R.id.comments_details_all_day);



		rb_tour = (RatingBar)findViewById(R.id.comments_details_ratingBa_tour);
		rb_hotel = (RatingBar)findViewById(R.id.comments_details_ratingBa_hotel);
		rb_diet = (RatingBar)findViewById(R.id.comments_details_ratingBa_diet);
		rb_shopping = (RatingBar)findViewById(R.id.comments_details_ratingBar_shopping);
		rb_traffic = (RatingBar)findViewById(R.id.comments_details_ratingBar_traffic);
		rb_router_serve = (RatingBar)findViewById(R.id.comments_details_ratingBa_server);

		content =(TextView)findViewById(R.id.comments_details_comments_content);
	}
	/** 设置值
	 */
	public void setData(){
		WebserviceImpl webService = new WebserviceImpl();
		webService.appraiseDetail(itemId, scoreId, type, new WebService.HttpResponseListener() {
			@Override
			public void onResult(String result) {
				JSONObject jsonObject = JSONObject.parseObject(result);
				// The total score feeds both the top rating bar and the text beside it, with 分
				// appended to the text.
				setRating(ab_Rank,jsonObject.getString("totalScore"));
				rank.setText(jsonObject.getString("totalScore")+"分");
				router_name.setText(jsonObject.getString("guide"));
				// The departure and return dates are joined with a hyphen into one line.
				time.setText(jsonObject.getString("departureDate")+"-"+jsonObject.getString("returnDate"));
				day.setText("共"+jsonObject.getString("days")+"天");
				way.setText(jsonObject.getString("name"));
				setRating(rb_tour,jsonObject.getString("tourArrange"));
				setRating(rb_hotel,jsonObject.getString("hotelArrange"));
				setRating(rb_diet,jsonObject.getString("cokingQuality"));
				setRating(rb_shopping,jsonObject.getString("shoppingArrange"));
				setRating(rb_traffic,jsonObject.getString("trafficService"));
				setRating(rb_router_serve,jsonObject.getString("guideService"));
				content.setText(jsonObject.getString("remark"));
			}

			@Override
			public void onError(Call call, Exception e) {

			}
		});
	}

	/**
	 * Parses value as a float rating. A null or non-numeric string throws inside the try, and the
	 * bar is then reset to 0. Example: "4.5" sets 4.5, while "abc" sets 0.
	 */
	public void setRating(RatingBar ratingBar,String value){
		try {
			ratingBar.setRating(Float.parseFloat(value));
		}catch (Exception e){
			ratingBar.setRating(0f);
		}

	}
}
