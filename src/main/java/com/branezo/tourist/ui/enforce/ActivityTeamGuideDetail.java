/*
 * Shows one tour guide's profile and lets the user jump to that guide's current team. onCreate
 * runs init, which reads the intent extras (type, index, key, value, idCard) and binds every view.
 * It then loads the guide in one of two ways: by key/value through guideSearch when type is 1, or
 * by idCard through lawGuideInfo otherwise. Each fastjson response fills the text views and the
 * ImageLoader images, and an error response shows a toast and closes the screen. Only the search
 * path stores guideNo, which the "查看团队" button's openGuideTeam later sends to GUIDESEARCH to open
 * CodeDetailsActivity for the first itinerary team.
 */
package com.branezo.tourist.ui.enforce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.Config;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.ToastUtils;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.util.dialog.ShowToast;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 导游的个人详细信息
 */
public class ActivityTeamGuideDetail extends BaseActivity {
    /**
     * Comes from the "idCard" extra and drives the lawGuideInfo query; the key/value search path
     * overwrites it with the idCard from the response.
     */
    private String idCard;
    private ImageView header_back;
    private TextView mine_company, mine_sex, mine_phone, mine_name,
            mine_rating;

    private LinearLayout mine_team_num_ll, mine_team_day_ll, mine_serve_tour_ll, mine_tour_evaluate_ll, mine_team_warn_ll;

    private RoundedImageView mine_head_image, guide_image, taiwan_image, leader_image;
    private TextView mine_team_num, mine_team_day_num, mine_serve_tour_num,
            mine_tour_evaluate_num, mine_team_warn_num, mine_nation, mine_ID,
            mine_tourType, mine_tourRank, mine_tourID, mine_tourTime,
            mine_leaderID, mine_leaderIDTime, mine_passportID,
            mine_passportIDTime;

    private TextView mine_TW_leaderID;
    private TextView mine_TW_leaderIDTime, mine_GoTwPassportID,
            mine_GAPassportID;

    private RatingBar ratingBar;
    /**
     * Read from MyApplication in init.
     */
    private String manageId;
    private LinearLayout mine_code_ll,leader_ll;

    private int type = 0; //type情况分两种，1是数据过来通过两个字段查询，其它是通过idCard查询
    /**
     * Keeps its empty default unless init copies the "key"/"value" extras, which needs type 1 and
     * Config.isSearch both true; otherwise setData(key, value) receives empty strings.
     */
    private String key = "";
    private String value = "";
    /**
     * Stays "" until a successful guideSearch response sets it, so a tap on "查看团队" before that
     * sends an empty queryText.
     */
    private String guideNo = "";//查看团队用
    private int index = 0;//非0时隐藏“查看团队”

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamguidedetail);
        init();
        // The type 1 branch queries by key/value and leaves idCard unused for the lookup; every
        // other type value, including the default 0, queries by idCard.
        if (type == 1) {
            setData(key, value);
        } else {
            setData();
        }
    }

    private void init() {
        type = getIntent().getIntExtra("type", 0);
        //增加检查团队
        index = getIntent().getIntExtra("index", 0);
        ((TextView) findViewById(R.id.header_title)).setText("导游信息");

        leader_ll = (LinearLayout) findViewById(R.id.leader_ll);
        // The team button and the leader section depend on both the type extra and the global
        // Config.isSearch flag. With type 1 but isSearch false, the leader section stays visible
        // and the team button is hidden.
        if (type == 1&&Config.isSearch) {
            leader_ll.setVisibility(View.GONE);
            key = getIntent().getStringExtra("key");
            value = getIntent().getStringExtra("value");
            TextView tvGuide = (TextView) findViewById(R.id.header_guide);
            tvGuide.setText("查看团队");
            // index 0, the default when the extra is absent, shows the button. CodeDetailsActivity
            // is started from here with index 1, so a detail screen opened from there hides it.
            if(index==0) {
                tvGuide.setVisibility(View.VISIBLE);
            }else{
                tvGuide.setVisibility(View.GONE);
            }
            tvGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGuideTeam();
                }
            });
        } else {
            leader_ll.setVisibility(View.VISIBLE);
            findViewById(R.id.header_guide).setVisibility(View.GONE);
        }



        // Same condition as the branch above, so it reads the same extras a second time.
        if (1==type&&Config.isSearch) {
            key = getIntent().getStringExtra("key");
            value = getIntent().getStringExtra("value");
        }
        this.header_back = (ImageView) this.findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called after finish so the exit slide animation replaces the default transition.
                overridePendingTransition(R.anim.exit_right_in,
                        R.anim.exit_right_out);
            }
        });
        guide_image = (RoundedImageView) findViewById(R.id.guide_image);
        leader_image = (RoundedImageView) findViewById(R.id.leader_image);
        taiwan_image = (RoundedImageView) findViewById(R.id.taiwan_image);
        manageId = ((MyApplication) getApplication()).getManagerId();
        // The launching intent must carry an extras bundle, because getExtras() returns null when
        // there are none. In the type 1 path the idCard value may be missing, and the response
        // fills it in later.
        idCard = getIntent().getExtras().getString("idCard");
        ratingBar = (RatingBar) findViewById(R.id.mine_ratingBar);

        mine_head_image = (RoundedImageView) findViewById(R.id.mine_head_image);
        mine_name = (TextView) findViewById(R.id.mine_name);
        mine_sex = (TextView) findViewById(R.id.mine_sex);
        mine_company = (TextView) findViewById(R.id.mine_company);
        mine_rating = (TextView) findViewById(R.id.mine_rating);

        mine_code_ll = (LinearLayout) findViewById(R.id.mine_code_ll);
        mine_team_num_ll = (LinearLayout) findViewById(R.id.mine_team_num_ll);
        mine_team_day_ll = (LinearLayout) findViewById(R.id.mine_team_day_ll);
        mine_serve_tour_ll = (LinearLayout) findViewById(R.id.mine_serve_tour_ll);
        mine_tour_evaluate_ll = (LinearLayout) findViewById(R.id.mine_tour_evaluate_ll);
        mine_team_warn_ll = (LinearLayout) findViewById(R.id.mine_team_warn_ll);
        mine_team_num = (TextView) findViewById(R.id.mine_team_num);
        mine_team_day_num = (TextView) findViewById(R.id.mine_team_day_num);
        mine_serve_tour_num = (TextView) findViewById(R.id.mine_serve_tour_num);
        mine_tour_evaluate_num = (TextView) findViewById(R.id.mine_tour_evaluate_num); //评价
        mine_team_warn_num = (TextView) findViewById(R.id.mine_team_warn_num); //投诉

        mine_nation = (TextView) findViewById(R.id.mine_nation);
        mine_ID = (TextView) findViewById(R.id.mine_ID);
        mine_phone = (TextView) findViewById(R.id.mine_phone);
        mine_tourType = (TextView) findViewById(R.id.mine_tourType);
        mine_tourRank = (TextView) findViewById(R.id.mine_tourRank);
        mine_tourID = (TextView) findViewById(R.id.mine_tourID);
        mine_tourTime = (TextView) findViewById(R.id.mine_tourTime);
        mine_leaderID = (TextView) findViewById(R.id.mine_leaderID);
        mine_leaderIDTime = (TextView) findViewById(R.id.mine_leaderIDTime);
        mine_TW_leaderID = (TextView) findViewById(R.id.mine_TW_leaderID);
        mine_TW_leaderIDTime = (TextView) findViewById(R.id.mine_TW_leaderIDTime);
        mine_passportID = (TextView) findViewById(R.id.mine_passportID);
        mine_passportIDTime = (TextView) findViewById(R.id.mine_passportIDTime);

        mine_GAPassportID = (TextView) findViewById(R.id.mine_GAPassportID);
        mine_GoTwPassportID = (TextView) findViewById(R.id.mine_GoTwPassportID);
    }

    /**
     * Looks up the guide by idCard and fills the full profile, including the leader, Taiwan and
     * passport fields that the search path leaves alone.
     */
    private void setData() {
        WebserviceImpl webservice = new WebserviceImpl();
        //通过idCard 预览导游
        webservice.lawGuideInfo(idCard, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                // The idCard endpoint reports failure as status "error" with a "msg" text. The
                // screen shows that message and closes, and return skips all view filling.
                if ("error".equals(jsonObject.getString("status"))) {
                    ShowToast.showText(ActivityTeamGuideDetail.this, jsonObject.getString("msg"));
                    finish();
                    return;
                }
                //下面是导游的数据填空
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.mipmap.fail_icon)
                        .showImageForEmptyUri(R.mipmap.fail_icon)
                        .showImageOnLoading(R.mipmap.fail_icon)
                        .cacheInMemory(true).cacheOnDisk(true).build();

                // The same imgPath URL goes to both the header avatar and the guide card image.
                ImageLoader.getInstance().displayImage(jsonObject.getString("imgPath"), mine_head_image, options);
                ImageLoader.getInstance().displayImage(jsonObject.getString("imgPath"), guide_image, options);
                // leader_image and taiwan_image take separate URLs ("photo" and "twPhoto"), which
                // only this path supplies.
                ImageLoader.getInstance().displayImage(jsonObject.getString("photo"), leader_image, options);
                ImageLoader.getInstance().displayImage(jsonObject.getString("twPhoto"), taiwan_image, options);

                mine_name.setText(jsonObject.getString("name"));
                mine_sex.setText("性别:" + jsonObject.getString("gender"));
                mine_company.setText("所属公司:" + jsonObject.getString("travelName"));

                mine_team_day_num.setText(jsonObject.getString("daysSum"));
                mine_team_num.setText(jsonObject.getString("total"));
                mine_serve_tour_num.setText(jsonObject.getString("peoplesSum"));
                mine_tour_evaluate_num.setText(jsonObject.getString("appraisesSum"));
                mine_team_warn_num.setText(jsonObject.getString("complainsSum"));

                mine_nation.setText(jsonObject.getString("nation"));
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


                // score arrives as a string. For "4.5" the bar shows 4.5 stars and the label reads
                // "4.5分". A missing score gives a null string, and Float.valueOf(null) throws
                // NullPointerException inside the callback.
                ratingBar.setRating(Float.valueOf(jsonObject
                        .getString("score")));
                mine_rating.setText(Float.valueOf(jsonObject.getString("score"))
                        + "分");

            }

            // Network failures in the idCard path leave the layout's default text and keep the
            // activity open, unlike the search path, which closes.
            @Override
            public void onError(Call call, Exception e) {

            }
        });

        // Runs right after the request is issued. RatingBar calls onRatingChanged for programmatic
        // changes too (fromUser false), so this listener also rewrites mine_rating whenever the
        // response handler sets the score.
        ratingBar.setRating(0);
        ratingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar,
                                                float rating, boolean fromUser) {
                        mine_rating.setText(rating + "分");
                    }
                });

    }

    //通过key和value查询导游
    private void setData(String type, String value) {
        WebserviceImpl webservice = new WebserviceImpl();
        // When either string is null or empty, no request is made and the screen keeps its layout
        // defaults apart from logging.
        if (Utils.isnotNull(type)&&Utils.isnotNull(value)) {
            webservice.guideSearch(type, value,
                    new WebService.HttpResponseListener() {
                        @Override
                        public void onResult(String result) {
                            LogUtil.e("导游我的---》" + result);
                            JSONObject jsonObject = JSONObject
                                    .parseObject(result);
                            // The search endpoint signals success with "state" rather than
                            // "status", and on failure it carries the text under "message". A
                            // response with no state key makes equals throw NullPointerException.
                            if (jsonObject.getString("state").equals("success")) {
                                //下面是导游的数据填空
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnFail(R.mipmap.fail_icon)
                                        .showImageForEmptyUri(R.mipmap.fail_icon)
                                        .showImageOnLoading(R.mipmap.fail_icon)
                                        .cacheInMemory(true).cacheOnDisk(true).build();
                                ImageLoader.getInstance().displayImage(jsonObject.getString("imgPath"), mine_head_image, options);
                                ImageLoader.getInstance().displayImage(jsonObject.getString("imgPath"), guide_image, options);
                                // The empty-string prefix turns a missing name into the text
                                // "null" instead of passing null to setText.
                                mine_name.setText("" + jsonObject.getString("name"));
                                mine_sex.setText("性别:" + jsonObject.getString("gender"));
                                mine_company.setText("所属公司:" + jsonObject.getString("travelName"));

                                mine_team_day_num.setText(jsonObject.getString("daysSum"));
                                mine_team_num.setText(jsonObject.getString("total"));
                                mine_serve_tour_num.setText(jsonObject.getString("peoplesSum"));
                                mine_tour_evaluate_num.setText(jsonObject.getString("appraisesSum"));
                                mine_team_warn_num.setText(jsonObject.getString("complainsSum"));

                                mine_nation.setText(jsonObject.getString("nation"));
                                // Keeps idCard consistent with the guide actually found, since the
                                // search may have been by another field.
                                idCard = jsonObject.getString("idCard");
                                mine_ID.setText(jsonObject.getString("idCard"));
                                mine_phone.setText(jsonObject.getString("phone"));
                                mine_tourType.setText(jsonObject.getString("languages"));
                                mine_tourRank.setText(jsonObject.getString("nlevel"));
                                mine_tourID.setText(jsonObject.getString("guideNo"));
                                // Leader, Taiwan, passport and permit fields, and the
                                // leader/Taiwan images, are not filled on this path. init also
                                // hides leader_ll whenever this path runs with Config.isSearch
                                // set.
                                mine_tourTime.setText(jsonObject.getString("validTime"));

                                ratingBar.setRating(Float.valueOf(jsonObject.getString("score")));
                                mine_rating.setText(Float.valueOf(jsonObject.getString("score")) + "分");

                                // Saved for openGuideTeam, whose queryText is this guide number.
                                guideNo = jsonObject.getString("guideNo");
                            } else {
                                ShowToast.showText(ActivityTeamGuideDetail.this, jsonObject.getString("message"));
                                finish();
                            }
                        }

                        // A failed search logs the message, shows a generic retry toast and closes
                        // the screen, so the user never sees an empty profile.
                        @Override
                        public void onError(Call call, Exception e) {
                            LogUtil.e("导游我的---》" + e.getMessage());
                            ShowToast.showText(ActivityTeamGuideDetail.this,"查询出错，请稍后再试！");
                            finish();
                        }
                    });
            // Same label-syncing listener as the idCard path; it is registered only when a request
            // was actually sent.
            ratingBar.setRating(0);
            ratingBar
                    .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar,
                                                    float rating, boolean fromUser) {
                            mine_rating.setText(rating + "分");
                        }
                    });
        } else {
            LogUtil.e("数据为空");
        }
    }

    //查看团队：按导游证号查询行程中的团队
    private void openGuideTeam() {
        OkHttpUtils.get().url(Constant.GUIDESEARCH)
                .addParams("method", "guide.itemlist")
                .addParams("queryType", "guideNo")
                .addParams("type", "1")
                .addParams("queryText", guideNo)
                .build()
                .execute(new StringCallback() {
                    // onStart shows and onFinish dismisses the progress dialog, so the dialog
                    // brackets the whole request whether it succeeds or fails.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onStart(Request request) {

                        super.onStart(request);
                        progressDialog.show();
                    }

                    // A request failure closes this detail screen as well as showing the toast.
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showLongToast("请求错误");
                        progressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("--->"+response);
                        try {
                            JSONObject object = JSONObject.parseObject(response);
                            // A response without "list" yields null here, so size() throws. The
                            // catch below absorbs that, as well as unparsable JSON, with no toast.
                            JSONArray listArray = object.getJSONArray("list");
                            if (listArray.size() > 0) {
                                // Only the first team is opened. For a list of three entries, the
                                // first entry's itemId and type go to CodeDetailsActivity and the
                                // others are ignored.
                                JSONObject obj = listArray.getJSONObject(0);
                                String itemId = obj.getString("itemId");
                                String type = obj.getString("type");
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent(ActivityTeamGuideDetail.this,CodeDetailsActivity.class);
                                bundle.putString("itemId",itemId);
                                bundle.putString("type",type);
                                // index 1 tells the next screen it was opened from here. If that
                                // screen is this activity type, the value hides its "查看团队" button,
                                // as init shows.
                                bundle.putInt("index",1);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                ToastUtils.showLongToast("没有行程中的团队");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Adds nothing beyond the superclass, so returning to the screen does not reload the guide
     * data.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
