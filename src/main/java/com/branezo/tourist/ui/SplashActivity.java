/*
 * Role-selection start screen. In builds whose "projectType" property is "1" it first clears the
 * badge count and all notifications. It then goes straight to the manager main screen when
 * JPushReceiver.change is set; otherwise it sets up four role buttons whose visibility depends on
 * the project type and the configured city. Each button looks up that role's stored id in
 * SharedPreferences. With no id it opens LoginActivity with a LoginType of 0 to 3; with an id it
 * records the id and manager flag on MyApplication, opens the role's main screen and finishes
 * itself.
 */
package com.branezo.tourist.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.branezo.tourist.Config;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.jpush.JPushReceiver;
import com.branezo.tourist.ui.company.Activity_CompanyLocation;
import com.branezo.tourist.ui.enforce.EnforceMainActivity;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.util.AppShortCutUtil;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

/**
 * 描述：首页选择身份
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private TextView splash_title;
    private TextView manager_tv;
    private TextView executor_tv;
    private TextView company_tv;
    private TextView tour_tv;
    private LinearLayout team_layout;
    private int state = 0;

    /**
     * Stays -1 unless the push-forwarding path in onCreate reads the "jpush" extra.
     */
    private int jpush = -1;
    private String managerId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // 管理端：清零角标并清除通知
        if(Utils.isnotNull(MyApplication.propertiesmap.get("projectType")) &&
                "1".equals(MyApplication.propertiesmap.get("projectType"))){
            // The stored push total and the launcher badge are both reset to 0 each time this
            // screen is created in such builds.
            SharedPreferencesUtil.setParameter("jpush_total",0);
            AppShortCutUtil.addNumShortCut(SplashActivity.this,SplashActivity.class,true,"0",true);

            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            if(JPushReceiver.change){
                // Reads "jpush" from the launching intent's extras, defaulting to 0 when the key
                // is absent, and forwards it with the stored manager id.
                jpush = getIntent().getExtras().getInt("jpush",0);
                managerId = SharedPreferencesUtil.getStringData("manager_managerId");
                Intent intent = new Intent(SplashActivity.this,ManagerMainActivity.class);
                Bundle data = new Bundle();
                data.putInt("jpush",jpush);
                data.putString("managerId",managerId);
                intent.putExtras(data);
                // Neither init nor finish runs on this path, so this screen's views are not set up
                // and it stays beneath the manager screen.
                startActivity(intent);
            }else{
                init();
            }
        }else{
            init();
        }
    }

    /**
     * 初始化
     */
    private void init() {
        splash_title = (TextView) findViewById(R.id.splash_title);
        splash_title.setText(getResources().getString(R.string.name));
        manager_tv = (TextView) findViewById(R.id.manager_tv);
        executor_tv = (TextView) findViewById(R.id.executor_tv);
        company_tv = (TextView) findViewById(R.id.company_tv);
        tour_tv = (TextView) findViewById(R.id.tour_tv);
        team_layout = (LinearLayout) findViewById(R.id.team_layout);

        // Same projectType test as in onCreate: the manager button is shown only when the property
        // is "1".
        if(Utils.isnotNull(MyApplication.propertiesmap.get("projectType"))
                &&"1".equals(""+MyApplication.propertiesmap.get("projectType"))){
            manager_tv.setVisibility(View.VISIBLE);
        }else{
            manager_tv.setVisibility(View.GONE);
        }

        //拉萨市不显示企业管理端
        if (Config.CITYNAME.equals("拉萨市")){
            manager_tv.setVisibility(View.GONE);
            company_tv.setVisibility(View.GONE);
        }
        if(Config.CITYNAME.equals("西藏")){
            manager_tv.setVisibility(View.GONE);
        }

        if(Config.CITYNAME.equals("都江堰")){
            company_tv.setVisibility(View.GONE);
            tour_tv.setVisibility(View.GONE);
            manager_tv.setVisibility(View.GONE);
        }

        manager_tv.setOnClickListener(this);
        executor_tv.setOnClickListener(this);
        company_tv.setOnClickListener(this);
        tour_tv.setOnClickListener(this);

        // Passes full width and Constant.H * 9 / 20 as the title's size; a Constant.H of 1920
        // gives 864.
        Utils.initView(splash_title, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H * 9 / 20, 0, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 管理站人员
            case R.id.manager_tv:
                // A manager id that fails Utils.isnotNull opens login with LoginType 3; this
                // screen is not finished, so back returns to it.
                final String manager_managerId = SharedPreferencesUtil.getStringData("manager_managerId");
                if (!Utils.isnotNull(manager_managerId)) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("LoginType", 3);
                    goToOtherClass(intent);
                } else {
                    //设置推送的Tag
                    final String region_tag = SharedPreferencesUtil.getStringData("region_tag");
                    Set<String> set = new HashSet<String>();
                    set.add(region_tag);
                    // Replaces the push tags with a set holding only the stored region tag; the
                    // result callback ignores the outcome.
                    JPushInterface.setTags(SplashActivity.this,set,new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {

                        }
                    });

                    ((MyApplication)getApplication()).setManagerId(manager_managerId);
                    Intent intent = new Intent(SplashActivity.this, ManagerMainActivity.class);
                    ((MyApplication)getApplication()).setManager(true);
                    goToOtherClass(intent);
                    finish();
                }
                break;
            // 执法人员
            case R.id.executor_tv:
                final String police_managerId = SharedPreferencesUtil.getStringData("police_managerId");
                if (!Utils.isnotNull(police_managerId)) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("LoginType", 0);
                    goToOtherClass(intent);
                } else {
                    ((MyApplication) getApplication()).setManagerId(police_managerId);
                    ((MyApplication)getApplication()).setManager(false);
                    ((MyApplication)getApplication()).isManager();
                    Intent intent = new Intent(SplashActivity.this, EnforceMainActivity.class);
                    goToOtherClass(intent);
                    finish();
                }
                // Runs on every executor click, whether the login screen or the enforcement screen
                // was opened.
                getListData();
                break;
            // 旅游公司
            case R.id.company_tv:
                final String company_managerId = SharedPreferencesUtil.getStringData("company_managerId");
                final String company_type = SharedPreferencesUtil.getStringData("company_type");
                // Login is required only when both the id and the type are missing; if just one is
                // stored, the company screen opens and the other value is passed to MyApplication
                // as read.
                if (!Utils.isnotNull(company_managerId) && !Utils.isnotNull(company_type)) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("LoginType", 1);
                    goToOtherClass(intent);
                } else {

                    ((MyApplication) getApplication()).setType(company_type);
                    ((MyApplication) getApplication()).setManagerId(company_managerId);
                    ((MyApplication)getApplication()).setManager(false);
                    Intent intent = new Intent(SplashActivity.this, Activity_CompanyLocation.class);
                    goToOtherClass(intent);
                    finish();
                }
                break;
            // 导游
            case R.id.tour_tv:
                final String guide_managerId = SharedPreferencesUtil.getStringData("guide_managerId");
                if (!Utils.isnotNull(guide_managerId)) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("LoginType", 2);
                    goToOtherClass(intent);
                } else {
                    ((MyApplication)getApplication()).setManager(false);
                    ((MyApplication) getApplication()).setManagerId(guide_managerId);
                    Intent intent = new Intent(SplashActivity.this, GuideMainActivity.class);
                    goToOtherClass(intent);
                    finish();
                }
                break;

            default:
                break;
        }
    }


    private void getListData() {
        // Asynchronous GET; the response body, or an empty string on error, replaces whatever is
        // stored under ENFORCELISTSTR.
        OkHttpUtils.get().url(Constant.ENFORCELIST).build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                SharedPreferencesUtil.setParameter(Constant.ENFORCELISTSTR, "");
            }

            @Override
            public void onResponse(String response) {
                SharedPreferencesUtil.setParameter(Constant.ENFORCELISTSTR, response);
            }
        });
    }

    /**
     * Back finishes this screen and returns true so the key is consumed; all other keys go to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
