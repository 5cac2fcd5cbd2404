/*
 * Shows the signed-in manager's profile, including avatar, name, gender, agency and ID fields,
 * with counts of enforcement records, complaints and alarms. The data comes from lawMyDetail for
 * the manager id kept by the application object. It is loaded when the view is created and again
 * on every resume. The count rows open EnforceThreeActivity with a "which" extra selecting law,
 * complaint or alarm, and the top area opens EnforceMsgActivity.
 */
package com.branezo.tourist.ui.enforce.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.enforce.EnforceMsgActivity;
import com.branezo.tourist.ui.enforce.EnforceThreeActivity;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.Call;

public class FragmentMine extends BaseFragment implements
        View.OnClickListener {
    private View view;

    /**
     * The header layout is registered as a click target in init, but onClick has no case for its
     * id.
     */
    private RelativeLayout rl_enforce_mine_head;

    private String managerId;

    private RoundedImageView headImage;
    private TextView name;
    private TextView sex;
    private LinearLayout fg_top_ll;

    private TextView company;

    private TextView team_num;

    private TextView complaint_num;

    private TextView warn_num;
    private TextView enforce_mine_number;
    private TextView enforce_mine_ID;
    private TextView enforce_mine_phone;
    private LinearLayout team_all;
    private LinearLayout code_rl;
    private LinearLayout enforce_mine_team_num_ll;
    private LinearLayout enforce_mine_complaint_ll;
    private LinearLayout enforce_mine_warn_ll;

    /**
     * init runs before setData because the reply callback writes into the views that init binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_enforce_mine_layout, container, false);
        init();
        setData();
        return view;
    }

    private void init() {
        // Read once here and used by every setData request.
        managerId = ((MyApplication) getActivity().getApplication()).getManagerId();
        rl_enforce_mine_head = (RelativeLayout) view.findViewById(R.id.rl_enforce_mine_head);
        rl_enforce_mine_head.setOnClickListener(this);
        headImage = (RoundedImageView) view.findViewById(R.id.enforce_mine_head_image);
        name = (TextView) view.findViewById(R.id.enforce_mine_name);
        sex = (TextView) view.findViewById(R.id.enforce_mine_sex);
        company = (TextView) view.findViewById(R.id.enforce_mine_company);
        team_all=(LinearLayout)view.findViewById(R.id.team_all);
        fg_top_ll=(LinearLayout)view.findViewById(R.id.fg_top_ll);
        code_rl=(LinearLayout)view.findViewById(R.id.enforce_mine_code_ll);
        team_num = (TextView) view.findViewById(R.id.enforce_mine_team_num);
        complaint_num = (TextView) view.findViewById(R.id.enforce_mine_complaint_num);
        warn_num = (TextView) view.findViewById(R.id.enforce_mine_warn_num);
        enforce_mine_number = (TextView) view.findViewById(R.id.enforce_mine_number);
        enforce_mine_ID = (TextView) view.findViewById(R.id.enforce_mine_ID);
        enforce_mine_phone = (TextView) view.findViewById(R.id.enforce_mine_phone);
        enforce_mine_team_num_ll = (LinearLayout) view.findViewById(R.id.enforce_mine_team_num_ll);
        enforce_mine_complaint_ll = (LinearLayout) view.findViewById(R.id.enforce_mine_complaint_ll);
        enforce_mine_warn_ll = (LinearLayout) view.findViewById(R.id.enforce_mine_warn_ll);
        enforce_mine_team_num_ll.setOnClickListener(this);
        enforce_mine_complaint_ll.setOnClickListener(this);
        enforce_mine_warn_ll.setOnClickListener(this);
        fg_top_ll.setOnClickListener(this);
        headImage.setOnClickListener(this);

    }

    /**
     * Parses the reply as one flat JSON object and writes each field straight into its view; only
     * gender gets a label prefix. The avatar is loaded through ImageLoader, with fail_icon shown
     * while loading, on failure and for an empty path, and is cached in memory and on disk. A
     * failed request is ignored, so the views keep whatever they showed before.
     */
    public void setData() {
        WebserviceImpl webservice = new WebserviceImpl();
        webservice.lawMyDetail(managerId, new WebService.HttpResponseListener() {

            @Override
            public void onResult(String response) {
                JSONObject obj = JSONObject.parseObject(response);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.mipmap.fail_icon)
                        .showImageForEmptyUri(R.mipmap.fail_icon)
                        .showImageOnLoading(R.mipmap.fail_icon).cacheInMemory(true)
                        .cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(obj.getString("imgPath"), headImage, options);
                name.setText(obj.getString("name"));
                sex.setText("性别:" + obj.getString("gender"));
                company.setText(obj.getString("agency"));
                team_num.setText(obj.getString("lawTotal"));
                complaint_num.setText(obj.getString("complainTotal"));
                warn_num.setText(obj.getString("alarmTotal"));
                enforce_mine_number.setText(obj.getString("aroundNumber"));
                enforce_mine_ID.setText(obj.getString("idCard"));
                enforce_mine_phone.setText(obj.getString("phone"));
            }

            @Override
            public void onError(Call arg0, Exception arg1) {

            }
        });
    }

    /**
     * Each count row opens the same activity; only the "which" extra, taken from
     * EnforceThreeActivity's constants, decides which list it shows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_top_ll:
                goToOther(EnforceMsgActivity.class);
                break;
            case R.id.enforce_mine_team_num_ll:
                 Intent intent_law=new Intent(getActivity(), EnforceThreeActivity.class);
                intent_law.putExtra("which",EnforceThreeActivity.LAW);
                goToOther(intent_law);
                break;
            case R.id.enforce_mine_complaint_ll:
                Intent intent_complaint=new Intent(getActivity(), EnforceThreeActivity.class);
                intent_complaint.putExtra("which",EnforceThreeActivity.COMPLAIN);
               goToOther(intent_complaint);
                break;
            case R.id.enforce_mine_warn_ll:
                Intent intent_alarm=new Intent(getActivity(), EnforceThreeActivity.class);
                intent_alarm.putExtra("which",EnforceThreeActivity.ALARM);
                goToOther(intent_alarm);
                break;
        }
    }

    /**
     * Fetches the profile again on each resume, so the counts update after returning from the
     * screens opened here; on first display this runs as well as the fetch in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

     setData();
    }
}
