/*
 * Shows the profile of the current organisation: avatar, name, address, score, reception
 * statistics and contact details. init looks up the views and registers this fragment as their
 * click listener. setData then requests myDetail for the type and managerId from MyApplication and
 * writes each JSON field into its view. setData runs from both onCreateView and onResume. A tap on
 * the fg_mine_ll block opens CompanyMsgActivity with the loaded image URL, and the statistics rows
 * open CompanyReceiveActivity or EvaluateActivity through goToOther.
 */
package com.branezo.tourist.ui.company.fragment;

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
import com.branezo.tourist.ui.company.CompanyMsgActivity;
import com.branezo.tourist.ui.company.CompanyReceiveActivity;
import com.branezo.tourist.ui.company.EvaluateActivity;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.Call;

public class FragmentMine extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rl_company_mine_head;
    private RoundedImageView company_mine_head_image;
    private View view;
    private TextView company_mine_name, company_mine_address;
    private RatingBar company_mine_ratingBar;
    private TextView company_mine_rating, company_mine_team_num, company_mine_people_num,
            company_mine_day_num, company_mine_evaluate_num, company_mine_area, company_mine_hotel,
            company_mine_organization, company_mine_web, company_mine_mail, company_mine_director,
            company_mine_director_phone, company_mine_linkMan, company_mine_linkMan_phone;
    private LinearLayout company_mine_code_ll, company_mine_team_num_ll, company_mine_people_ll,
            company_mine_day_ll, company_mine_evaluate_ll,mLLmine;
    private String managerId, type;
    /**
     * Avatar URL from the last myDetail response. It starts empty, so a tap that comes before any
     * response passes "" to CompanyMsgActivity.
     */
    String imageUrl="";

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so coming back from the opened screens shows
        // fresh figures.
        setData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_company_mine_layout, container, false);
        init();
        // Runs after init because the callback writes into the views that init looks up.
        setData();
        return view;
    }

    private void init() {
        rl_company_mine_head= (RelativeLayout) view.findViewById(R.id.rl_company_mine_head);
        mLLmine = (LinearLayout) view.findViewById(R.id.fg_mine_ll);
        rl_company_mine_head.setOnClickListener(this);
        // managerId and type come from the application object, so the fragment must be attached to
        // its activity when init runs.
        managerId = ((MyApplication) getActivity().getApplication()).getManagerId();
        type = ((MyApplication) getActivity().getApplication()).getType();
        company_mine_head_image = (RoundedImageView) view.findViewById(R.id.company_mine_head_image);
        company_mine_name = (TextView) view.findViewById(R.id.company_mine_name);//公司名称
        company_mine_address = (TextView) view.findViewById(R.id.company_mine_address);//公司联系地址

        company_mine_ratingBar = (RatingBar) view.findViewById(R.id.company_mine_ratingBar);
        company_mine_rating = (TextView) view.findViewById(R.id.company_mine_rating);//组织评分

        company_mine_code_ll = (LinearLayout) view.findViewById(R.id.company_mine_code_ll);//组织代码
        company_mine_team_num_ll = (LinearLayout) view.findViewById(R.id.company_mine_team_num_ll);//组织团队数
        company_mine_people_ll = (LinearLayout) view.findViewById(R.id.company_mine_people_ll);//组织接待人/次
        company_mine_day_ll = (LinearLayout) view.findViewById(R.id.company_mine_day_ll);//组织接待天数
        company_mine_evaluate_ll = (LinearLayout) view.findViewById(R.id.company_mine_evaluate_ll);//服务评价次数

        company_mine_team_num = (TextView) view.findViewById(R.id.company_mine_team_num);//组织团队数
        company_mine_evaluate_num = (TextView) view.findViewById(R.id.company_mine_evaluate_num);
        company_mine_people_num = (TextView) view.findViewById(R.id.company_mine_people_num);
        company_mine_day_num = (TextView) view.findViewById(R.id.company_mine_day_num);

        company_mine_area = (TextView) view.findViewById(R.id.company_mine_area);//地区
        company_mine_hotel = (TextView) view.findViewById(R.id.company_mine_hotel);//级别
        company_mine_organization = (TextView) view.findViewById(R.id.company_mine_organization);//组织代码
        company_mine_web = (TextView) view.findViewById(R.id.company_mine_web);//公司网站
        company_mine_mail = (TextView) view.findViewById(R.id.company_mine_mail);//公司邮箱
        company_mine_director = (TextView) view.findViewById(R.id.company_mine_director);//负责人名字
        company_mine_director_phone = (TextView) view.findViewById(R.id.company_mine_director_phone);//负责人手机号
        company_mine_linkMan = (TextView) view.findViewById(R.id.company_mine_linkMan);//联系人名字
        company_mine_linkMan_phone = (TextView) view.findViewById(R.id.company_mine_linkMan_phone);//联系人手机号

        //点击事件
        company_mine_head_image.setOnClickListener(this);
        // Each registered view is handled in onClick by its id.
        company_mine_team_num_ll.setOnClickListener(this);
        company_mine_people_ll.setOnClickListener(this);
        company_mine_day_ll.setOnClickListener(this);
        company_mine_evaluate_ll.setOnClickListener(this);
        mLLmine.setOnClickListener(this);
    }

    //获取数据
    public void setData() {
        WebserviceImpl impl = new WebserviceImpl();
        impl.myDetail(type, managerId, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                //初始化UI 数据解析
                JSONObject jsonObject = JSONObject.parseObject(result);
                // Shows the fail icon while the image loads, for an empty URI and on failure. The
                // image is cached in memory and on disk, so the reload on every resume can reuse
                // it.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.mipmap.fail_icon)
                        .showImageForEmptyUri(R.mipmap.fail_icon)
                        .showImageOnLoading(R.mipmap.fail_icon)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .build();
                // The URL is kept for onClick, which hands it on to CompanyMsgActivity.
                imageUrl = jsonObject.getString("images").equals("")?"":jsonObject.getString("images");
                ImageLoader.getInstance().displayImage(jsonObject.getString("images").equals("")?"":jsonObject.getString("images"), company_mine_head_image, options);//头像
                company_mine_name.setText(jsonObject.getString("name"));//公司名称
                company_mine_address.setText(jsonObject.getString("address"));//公司联系地址

                // The same totalScore string feeds the text with the 分 suffix and, through
                // Float.valueOf, the star bar.
                company_mine_rating.setText(jsonObject.getString("totalScore") + "分");//公司评分
                company_mine_ratingBar.setRating(Float.valueOf(jsonObject.getString("totalScore")));//公司评分的评星

                // The JSON field total fills the team-count view.
                company_mine_team_num.setText(jsonObject.getString("total"));

                company_mine_people_num.setText(jsonObject.getString("peoplesSum"));
                company_mine_day_num.setText(jsonObject.getString("daysSum"));
                company_mine_evaluate_num.setText(jsonObject.getString("appraisesSum"));
                company_mine_area.setText(jsonObject.getString("region"));//地区
                company_mine_hotel.setText(jsonObject.getString("level"));//级别
                company_mine_organization.setText(jsonObject.getString("code"));//组织代码
                company_mine_web.setText(jsonObject.getString("site"));//官网
                company_mine_mail.setText(jsonObject.getString("email"));//邮箱

                company_mine_director.setText(jsonObject.getString("dutyName"));
                company_mine_director_phone.setText(jsonObject.getString("dutyPhone"));
                company_mine_linkMan.setText(jsonObject.getString("linkName"));
                company_mine_linkMan_phone.setText(jsonObject.getString("phone"));
            }

            @Override
            public void onError(Call call, Exception e) {
            }

        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id; ids without a case do nothing.
        switch (view.getId()) {
            case R.id.fg_mine_ll:
                Intent intent = new Intent(getActivity(),CompanyMsgActivity.class);
                // CompanyMsgActivity receives the avatar URL under the extra key imageUrl.
                intent.putExtra("imageUrl",imageUrl);
                getActivity().startActivity(intent);
                break;
            //切换页面
            case R.id.company_mine_team_num_ll:
            // The team, people and day statistic rows all open the same reception screen.
            case R.id.company_mine_people_ll:
            case R.id.company_mine_day_ll:
                goToOther(CompanyReceiveActivity.class);
                break;
            case R.id.company_mine_evaluate_ll:
                goToOther(EvaluateActivity.class);
                break;
        }
    }
}
