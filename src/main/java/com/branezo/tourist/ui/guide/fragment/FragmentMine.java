/*
 * Shows the logged-in guide's profile: photos, personal and licence details, a score with a rating
 * bar, and count tiles that open related screens. onCreateView picks one of two layouts from the
 * projectType property. init then looks up and wires the views, and setData requests the guide's
 * details from the web service and fills the views from the JSON reply. setData runs again in
 * every onResume, so the figures reload whenever the fragment returns to the foreground, and on
 * first display the request is issued twice. idCard is captured from the reply and passed on when
 * the header is tapped.
 */
package com.branezo.tourist.ui.guide.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.guide.Activity_GuideMainReport;
import com.branezo.tourist.ui.guide.Activity_GuideMineEmergency;
import com.branezo.tourist.ui.guide.Activity_appraiseTeam;
import com.branezo.tourist.ui.guide.MineMsgActivity;
import com.branezo.tourist.ui.guide.ProblemTeamActivity;
import com.branezo.tourist.ui.guide.ThreeActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.Call;

/**
 * Registered as the click listener for its own views in init, so onClick handles every tap on this
 * screen.
 */
public class FragmentMine extends BaseFragment implements View.OnClickListener{

	private View view;
	/**
	 * manageId and managerId both hold the value of MyApplication.getManagerId(); setData sends
	 * manageId.
	 */
	private String manageId;
	private RatingBar ratingBar;
	private RoundedImageView mine_head_image;
	private TextView mine_name,mine_sex,mine_company,
	mine_team_num,mine_team_day_num,mine_serve_tour_num,mine_tour_evaluate_num,mine_team_warn_num,mine_rating,mine_nation;
	private TextView mine_ID,mine_phone,mine_tourType,mine_tourRank,mine_tourID,mine_tourTime,mine_leaderID,mine_leaderIDTime,mine_TW_leaderID;
	private TextView mine_TW_leaderIDTime,mine_passportID,mine_passportIDTime,mine_GAPassportID,mine_GoTwPassportID;
	private LinearLayout mine_code_ll,mine_team_num_ll,mine_team_day_ll,mine_serve_tour_ll,mine_tour_evaluate_ll,mine_team_warn_ll;
	
	private LinearLayout guide_report,guide_emergency;
	private TextView guide_report_num,guide_emergency_num;
	private RelativeLayout rl_mine_head;
	private RoundedImageView guide_image,leader_image,taiwan_image;
	private LinearLayout leader_ll;
	/**
	 * Starts empty and is filled only by a successful guideDetail reply, so a header tap before
	 * that sends an empty idCard.
	 */
	private String idCard = "";
	private String managerId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // projectType "1" selects frame_mine_layout and anything else selects frame_mine_layout1.
        // Both layouts must define every id that init looks up, because several of the lookups are
        // dereferenced at once.
        if(Utils.isnotNull(MyApplication.propertiesmap.get("projectType")) && "1".equals(MyApplication.propertiesmap.get("projectType")))
		view = inflater.inflate(R.layout.frame_mine_layout, container,false);
		else
		view = inflater.inflate(R.layout.frame_mine_layout1, container,false);

		// init must precede setData, which writes into the views that init assigns.
		init();
		setData();

		return view;
	}

	/*初始化*/
	private void init(){

		managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
		leader_ll = (LinearLayout) view.findViewById(R.id.leader_ll);
		mine_code_ll = (LinearLayout) view.findViewById(R.id.mine_code_ll);
		rl_mine_head = (RelativeLayout) view.findViewById(R.id.rl_mine_head);
		rl_mine_head.setOnClickListener(this);

		guide_report_num = (TextView) view.findViewById(R.id.guide_report_num);
		guide_emergency_num = (TextView) view.findViewById(R.id.guide_emergency_num);

		guide_report = (LinearLayout) view.findViewById(R.id.guide_report);
		guide_emergency = (LinearLayout) view.findViewById(R.id.guide_emergency);
		guide_report.setOnClickListener(this);
		guide_emergency.setOnClickListener(this);

		// The same projectType test decides whether the report and emergency entries show;
		// INVISIBLE hides them but, unlike GONE, keeps their space in the layout.
		if(Utils.isnotNull(MyApplication.propertiesmap.get("projectType")) && "1".equals(""+MyApplication.propertiesmap.get("projectType"))) {
			guide_emergency.setVisibility(View.VISIBLE);
			guide_report.setVisibility(View.VISIBLE);
		}else{
			guide_emergency.setVisibility(View.INVISIBLE);
			guide_report.setVisibility(View.INVISIBLE);
		}

		guide_image = (RoundedImageView) view.findViewById(R.id.guide_image);
		leader_image = (RoundedImageView) view.findViewById(R.id.leader_image);
		taiwan_image = (RoundedImageView) view.findViewById(R.id.taiwan_image);

		manageId = ((MyApplication)getActivity().getApplication()).getManagerId();
		ratingBar = (RatingBar) view.findViewById(R.id.mine_ratingBar);
		mine_head_image = (RoundedImageView) view.findViewById(R.id.mine_head_image);
		mine_name = (TextView) view.findViewById(R.id.mine_name);
		mine_sex = (TextView) view.findViewById(R.id.mine_sex);
		mine_company = (TextView) view.findViewById(R.id.mine_company);
		mine_rating = (TextView) view.findViewById(R.id.mine_rating);
		mine_code_ll = (LinearLayout) view.findViewById(R.id.mine_code_ll);
		mine_team_num_ll = (LinearLayout) view.findViewById(R.id.mine_team_num_ll);
		mine_team_day_ll = (LinearLayout) view.findViewById(R.id.mine_team_day_ll);
		mine_serve_tour_ll = (LinearLayout) view.findViewById(R.id.mine_serve_tour_ll);
		mine_tour_evaluate_ll = (LinearLayout) view.findViewById(R.id.mine_tour_evaluate_ll);
		mine_team_warn_ll = (LinearLayout) view.findViewById(R.id.mine_team_warn_ll);
		/*五个数*/
		mine_team_num = (TextView) view.findViewById(R.id.mine_team_num);
		mine_team_day_num = (TextView) view.findViewById(R.id.mine_team_day_num);
		mine_serve_tour_num = (TextView) view.findViewById(R.id.mine_serve_tour_num);
		mine_tour_evaluate_num = (TextView) view.findViewById(R.id.mine_tour_evaluate_num);
		mine_team_warn_num = (TextView) view.findViewById(R.id.mine_team_warn_num);

		mine_nation = (TextView) view.findViewById(R.id.mine_nation);
		mine_ID = (TextView) view.findViewById(R.id.mine_ID);
		mine_phone = (TextView) view.findViewById(R.id.mine_phone);
		mine_tourType = (TextView) view.findViewById(R.id.mine_tourType);
		mine_tourRank = (TextView) view.findViewById(R.id.mine_tourRank);
		mine_tourID = (TextView) view.findViewById(R.id.mine_tourID);
		mine_tourTime = (TextView) view.findViewById(R.id.mine_tourTime);
		mine_leaderID = (TextView) view.findViewById(R.id.mine_leaderID);
		mine_leaderIDTime = (TextView) view.findViewById(R.id.mine_leaderIDTime);
		mine_TW_leaderID = (TextView) view.findViewById(R.id.mine_TW_leaderID);
		mine_TW_leaderIDTime = (TextView) view.findViewById(R.id.mine_TW_leaderIDTime);
		mine_passportID = (TextView) view.findViewById(R.id.mine_passportID);
		mine_passportIDTime = (TextView) view.findViewById(R.id.mine_passportIDTime);
		mine_GAPassportID = (TextView) view.findViewById(R.id.mine_GAPassportID);
		mine_GoTwPassportID = (TextView) view.findViewById(R.id.mine_GoTwPassportID);

		// Each count tile routes to this fragment's onClick, which dispatches on the view id.
		mine_head_image.setOnClickListener(this);
		mine_team_num_ll.setOnClickListener(this);
		mine_team_day_ll.setOnClickListener(this);
		mine_serve_tour_ll.setOnClickListener(this);
		mine_tour_evaluate_ll.setOnClickListener(this);
		mine_team_warn_ll.setOnClickListener(this);
	}

	/*设置数据*/
	private void setData(){

		WebserviceImpl webservice = new WebserviceImpl();
		webservice.guideDetail(manageId,  new WebService.HttpResponseListener() {
			@Override
			public void onResult(String result) {
				LogUtil.e("导游我的---》"+result);
				JSONObject jsonObject = JSONObject.parseObject(result);
				// One options object serves all four images: the fail icon appears while loading,
				// on error and for an empty URI, and loaded images are cached in memory and on
				// disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnFail(R.mipmap.fail_icon)
						.showImageForEmptyUri(R.mipmap.fail_icon)
						.showImageOnLoading(R.mipmap.fail_icon)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
				ImageLoader.getInstance().displayImage(jsonObject.getString("imgPath"), mine_head_image, options);

				// The guide's imgPath fills both the header avatar and the guide card; photo and
				// twPhoto go to the leader and Taiwan cards.
				ImageLoader.getInstance().displayImage(jsonObject.getString("imgPath"), guide_image, options);
				ImageLoader.getInstance().displayImage(jsonObject.getString("photo"), leader_image, options);
				ImageLoader.getInstance().displayImage(jsonObject.getString("twPhoto"), taiwan_image, options);

				mine_name.setText(jsonObject.getString("name"));
				mine_sex.setText("性别:"+jsonObject.getString("gender"));
				mine_company.setText("所属公司:"+jsonObject.getString("travelName"));
				mine_team_day_num.setText(jsonObject.getString("daysSum"));
				mine_team_num.setText(jsonObject.getString("total"));
				mine_serve_tour_num.setText(jsonObject.getString("peoplesSum"));
				mine_tour_evaluate_num.setText(jsonObject.getString("appraisesSum"));
				mine_team_warn_num.setText(jsonObject.getString("complainsSum"));
				mine_nation.setText(jsonObject.getString("nation"));
				// Kept for the header click, which hands it to MineMsgActivity.
				idCard = jsonObject.getString("idCard");
				mine_ID.setText(jsonObject.getString("idCard"));
				mine_phone.setText(jsonObject.getString("phone"));
				mine_tourType.setText(jsonObject.getString("languages"));
				mine_tourRank.setText(jsonObject.getString("nlevel"));
				mine_tourID.setText(jsonObject.getString("guideNo"));
				mine_tourTime.setText(jsonObject.getString("validTime"));
				mine_leaderID.setText(jsonObject.getString("leaderCard"));
				mine_leaderIDTime.setText(jsonObject.getString("effectiveDate"));
				mine_TW_leaderID.setText(jsonObject.getString("taiwanLeader"));
				mine_TW_leaderIDTime.setText(jsonObject.getString("taiwanLeaderDate"));
				mine_passportID.setText(jsonObject.getString("passport"));
				mine_passportIDTime.setText(jsonObject.getString("passportDate"));
				mine_GAPassportID.setText(jsonObject.getString("kongMacao"));
				mine_GoTwPassportID.setText(jsonObject.getString("kongTaiwan"));

				// score is parsed as a float for both the bar and the label, so "4.5" shows 4.5
				// stars and "4.5分".
				ratingBar.setRating(Float.valueOf(jsonObject.getString("score")));
				mine_rating.setText(Float.valueOf(jsonObject.getString("score"))+"分");

				// The report and emergency counts are filled even when those entries are hidden.
				guide_report_num.setText(jsonObject.getString("mattersSum"));
				guide_emergency_num.setText(jsonObject.getString("emergencySum"));
			}

			@Override
			public void onError(Call call, Exception e) {
				// Failures are only logged, and the views keep whatever they showed before.
				LogUtil.e("导游我的---》"+e.getMessage());
			}
		});
		// Runs as soon as the request is issued, not when it returns. From the second call on, the
		// listener set below is already attached, so this reset also rewrites the label to "0.0分".
		ratingBar.setRating(0.0f);
		// Mirrors every rating change, whether made by the user or by setRating, into the label as
		// the float followed by 分.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				mine_rating.setText(rating+"分");
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the profile on each resume, so counts changed in screens opened from here show
		// on return.
		setData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// The team, day and tourist counts all open the same route screen.
			case R.id.mine_team_num_ll:
			case R.id.mine_team_day_ll:
			case R.id.mine_serve_tour_ll:
				goToOther(ThreeActivity.class);
				break;
			case R.id.mine_tour_evaluate_ll:
					goToOther(Activity_appraiseTeam.class);
				break;
			case R.id.mine_team_warn_ll:
					goToOther(ProblemTeamActivity.class);
				break;
			case R.id.rl_mine_head:{

				// Started directly instead of through goToOther so that idCard can be attached as
				// the "idCard" extra.
				Intent intent = new Intent(getActivity(),MineMsgActivity.class);
				intent.putExtra("idCard",idCard);
				getActivity().startActivity(intent);

			}
				break;
			// The report and emergency entries, shown only for projectType "1", open their own
			// screens.
			case R.id.guide_report:{
				goToOther(Activity_GuideMainReport.class);
				}
				break;
			case R.id.guide_emergency:{
				goToOther(Activity_GuideMineEmergency.class);
				}
				break;
				// Any other id is ignored.
				default:
					break;
		}
	}
}
