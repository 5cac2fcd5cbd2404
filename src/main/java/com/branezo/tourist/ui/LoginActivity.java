/*
 * Runs a login screen shared by four user roles, chosen by the integer LoginType extra read in
 * onCreate. init adapts the title, background and visible controls to that role, and the login
 * button dispatches to one of four methods, each calling a different WebserviceImpl endpoint with
 * the trimmed name and password. Each response handler parses the JSON with fastjson and stores
 * the returned managerId, a StringUtils.sha256 value of the password and a numeric LoginType
 * through SharedPreferencesUtil. When managerId is non-empty it opens that role's main screen and
 * finishes. Company login also sends a companyType, chosen through a SpinerPopWindow whose four
 * listeners rewrite that field.
 */
package com.branezo.tourist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.Config;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.ui.company.Activity_CompanyLocation;
import com.branezo.tourist.ui.enforce.EnforceMainActivity;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.guide.RegisterActivity;
import com.branezo.tourist.ui.login.ForgetPasswordActivity;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.ProgressDialogUtils;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.SpinerPopWindow;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

/**
 * 登录界面
 * Intent => LoginType 0=>执法人员登录 1=>涉旅企业登录 2=>导游领队登录 3=>管理部门登录
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

    /**
     * -1 marks a missing LoginType extra; any value outside 0 to 3 makes init show an error toast
     * and finish the activity.
     */
    private int loginType = -1;
    private TextView head_title,text_spiner;
    private TextView mTvPassword;
    private ImageView back;
    private Button login_login,login_register;
    private LinearLayout login_content;
    private EditText login_name_ed, login_password_ed;
    /**
     * Sent as the third argument to webservice.login, and only company login reads it. init seeds
     * it with travel for loginType 1 and the spinner listeners overwrite it, so it stays null for
     * the other roles.
     */
    private String companyType;
    //忘记密码所需参数
    private String psdType = "";

    // 自定义的弹出框类
    private SpinerPopWindow popWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must be read before init, because init branches on loginType for the title, the
        // background and which controls are visible.
        loginType = getIntent().getIntExtra("LoginType", -1);
        init();
    }

    private void init() {
        login_register = (Button)findViewById(R.id.login_register);
        // Registration starts hidden and is shown only in the guide branch below.
        login_register.setVisibility(View.GONE);
        login_register.setOnClickListener(this);
        text_spiner = (TextView)findViewById(R.id.text_spiner);
        mTvPassword = (TextView)findViewById(R.id.tv_password);
        login_content = (LinearLayout) findViewById(R.id.login_content);
        back = (ImageView) findViewById(R.id.header_back);
        head_title = (TextView) findViewById(R.id.header_title);
        login_name_ed = (EditText) findViewById(R.id.login_name_ed);
        login_password_ed = (EditText) findViewById(R.id.login_password_ed);
        login_login = (Button) findViewById(R.id.login_login);
        text_spiner.setOnClickListener(this);
        back.setOnClickListener(this);
        login_login.setOnClickListener(this);

        // Only the company branch shows the category spinner and seeds companyType, here with
        // travel shown as 旅行社, matching what travelListener sets.
        if (loginType == 0) {
            head_title.setText("执法人员");
            text_spiner.setVisibility(View.GONE);
            login_content.setBackgroundResource(R.mipmap.login_enforce_bg);
        } else if (loginType == 1) {
            head_title.setText("涉旅企业");
            text_spiner.setVisibility(View.VISIBLE);
            companyType = "travel";
            text_spiner.setText("旅行社");
            login_content.setBackgroundResource(R.mipmap.login_company_bg);
        } else if (loginType == 2) {
            login_register.setVisibility(View.VISIBLE);
            text_spiner.setVisibility(View.GONE);
            head_title.setText("导游领队");
            login_content.setBackgroundResource(R.mipmap.login_tour_bg);
        } else if (loginType == 3) {
            head_title.setText("管理部门");
            text_spiner.setVisibility(View.GONE);
            login_content.setBackgroundResource(R.mipmap.login_manager_bg);
        } else {
            Toast.makeText(this, "用户错误", Toast.LENGTH_SHORT).show();
            // finish() does not return from init, so the Config.isSearch block below still runs
            // for an unknown type before the activity closes.
            finish();
        }

        // The forgot-password text is made visible and given a listener only when Config.isSearch
        // is true; otherwise it keeps its layout visibility and does nothing on tap.
        if (Config.isSearch){
            mTvPassword.setVisibility(View.VISIBLE);
            mTvPassword.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the role to the psdtype extra handed to ForgetPasswordActivity; for
                    // example loginType 3 sends manage and an unknown type sends an empty string.
                    if (loginType == 0) {
                        psdType = "law";
                    } else if (loginType == 1) {
                        psdType = "business";
                    } else if (loginType == 2) {
                        psdType = "guide";
                        login_content.setBackgroundResource(R.mipmap.login_tour_bg);
                    } else if (loginType == 3) {
                        psdType = "manage";
                    } else {
                        psdType = "";
                    }
                    Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                    intent.putExtra("psdtype", psdType);
                    goToOtherClass(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back://返回
                exit();
                break;
            case R.id.text_spiner:
                // Each tap builds a fresh popup with the category listeners in the order travel,
                // scenery, hotel, shopping and anchors it below the spinner text.
                popWindow = new SpinerPopWindow(this, travelListener, sceneryListener, hotelListener,shoppingListener);
                popWindow.showAsDropDown(text_spiner);
                break;
            case R.id.login_login://登录
                // Both fields are trimmed before validation and trimmed again when each login
                // method reads them, so surrounding spaces never reach the server. If StringUtils
                // rejects the pair, no request is sent and only a toast asks for complete input.
                boolean isCheckSuccess = StringUtils.checkUsernameAndPassword(login_name_ed.getText().toString().trim(), login_password_ed.getText().toString().trim());
                if (isCheckSuccess) {
                    if (loginType == 0) {
                        loginByPolice();
                    } else if (loginType == 1) {
                        loginByCompany();
                    } else if (loginType == 2) {
                        loginByGuide();
                    } else if (loginType == 3) {
                        loginByManager();
                    } else {
                        Toast.makeText(this, "用户错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ProgressDialogUtils.showToast(this, "请输入完整信息");
                }
                break;
            case R.id.login_register://注册
                goToOtherClass(RegisterActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 企业登录
     */
    private void loginByCompany() {
        // The dialog from BaseActivity is shown before the request and dismissed on each of the
        // three callback paths: success, server rejection and onError.
        progressDialog.show();
        WebserviceImpl webservice = new WebserviceImpl();
        webservice.login(login_name_ed.getText().toString().trim(), login_password_ed.getText().toString().trim(), companyType, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                // A non-empty managerId is the only success test; on rejection the server's msg
                // field becomes the toast text.
                JSONObject jo = JSONObject.parseObject(result);
                String managerId = StringUtils.getNormalString(jo, "managerId");
                // These writes run before the managerId check, so a rejected login also overwrites
                // the stored id, the password value and LoginType.
                SharedPreferencesUtil.setParameter("company_managerId", managerId);
                SharedPreferencesUtil.setParameter("CompanyPassword", StringUtils.sha256(login_password_ed.getText().toString().trim()));
                // Stored LoginType codes differ from the intent extra: company saves 4, police 3,
                // guide 2 and manager 1, so an intent value of 1 ends up saved as 4.
                SharedPreferencesUtil.setParameter("LoginType", 4);
                if (managerId != null && !managerId.equals("")) {
                    progressDialog.dismiss();
                    ((MyApplication) getApplication()).setManagerId(managerId);
                    ((MyApplication) getApplication()).setType(jo.getString("type"));
                    // The type field from the response is kept both in MyApplication and in
                    // preferences as company_type; fastjson's getString yields null when the field
                    // is absent.
                    SharedPreferencesUtil.setParameter("company_type", jo.getString("type"));
                    head_title.setText("涉旅企业");
                    Intent intent = new Intent(LoginActivity.this, Activity_CompanyLocation.class);
                    goToOtherClass(intent);
                    // Finishing after starting the next screen removes the login screen from the
                    // back stack, so pressing back there does not return here.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network failure writes nothing to preferences; it only dismisses the dialog
                // and shows a connection-error toast.
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 执法人员登录
     */
    private void loginByPolice() {
        progressDialog.show();
        WebserviceImpl webservice = new WebserviceImpl();
        // lawLogin takes no category argument, unlike the company endpoint.
        webservice.lawLogin(login_name_ed.getText().toString().trim(), login_password_ed.getText().toString().trim(), new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                JSONObject jo = JSONObject.parseObject(result);
                String managerId = StringUtils.getNormalString(jo, "managerId");
                // Keys carry a role prefix (police_, guide_, manager_, company_), so each role
                // keeps its own stored id and password value side by side.
                SharedPreferencesUtil.setParameter("police_managerId", managerId);
                SharedPreferencesUtil.setParameter("PolicePassword", StringUtils.sha256(login_password_ed.getText().toString().trim()));
                SharedPreferencesUtil.setParameter("LoginType", 3);
                if (managerId != null && !managerId.equals("")) {
                    progressDialog.dismiss();
                    ((MyApplication) getApplication()).setManagerId(managerId);
                    head_title.setText("执法人员");

                    Intent intent = new Intent(LoginActivity.this, EnforceMainActivity.class);
                    goToOtherClass(intent);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 导游领队登录
     */
    private void loginByGuide() {
        progressDialog.show();
        WebserviceImpl webservice = new WebserviceImpl();
        // Same flow as police login but against guideLogin with guide_ keys; success opens
        // GuideMainActivity.
        webservice.guideLogin(login_name_ed.getText().toString().trim(), login_password_ed.getText().toString().trim(), new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                JSONObject jo = JSONObject.parseObject(result);
                String managerId = StringUtils.getNormalString(jo, "managerId");
                SharedPreferencesUtil.setParameter("guide_managerId", managerId);
                SharedPreferencesUtil.setParameter("GuidePassword", StringUtils.sha256(login_password_ed.getText().toString().trim()));
                SharedPreferencesUtil.setParameter("LoginType", 2);
                if (managerId != null && !managerId.equals("")) {
                    progressDialog.dismiss();
                    ((MyApplication) getApplication()).setManagerId(managerId);
                    head_title.setText("导游领队");
                    Intent intent = new Intent(LoginActivity.this, GuideMainActivity.class);
                    goToOtherClass(intent);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 管理部门登录
     */
    private void loginByManager() {
        progressDialog.show();
        WebserviceImpl webservice = new WebserviceImpl();
        webservice.managerLogin(login_name_ed.getText().toString().trim(), login_password_ed.getText().toString().trim(), new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {

                // The raw response is logged before parsing, so it appears in the log even when
                // the login is rejected.
                LogUtil.e(result);

                JSONObject jo = JSONObject.parseObject(result);
                String managerId = StringUtils.getNormalString(jo, "managerId");
                SharedPreferencesUtil.setParameter("manager_managerId", managerId);
                // The region field serves twice: it is persisted as region_tag and becomes the
                // single JPush tag for this device.
                String region_tag = StringUtils.getNormalString(jo, "region");
                SharedPreferencesUtil.setParameter("region_tag", region_tag);
                SharedPreferencesUtil.setParameter("ManagerPassword", StringUtils.sha256(login_password_ed.getText().toString().trim()));
                SharedPreferencesUtil.setParameter("LoginType", 1);

                // The set holds only region_tag, and the tag call below runs before the managerId
                // check, so it happens on rejected logins too.
                Set<String> tagSet = new HashSet<>();
                tagSet.add(region_tag);

                LogUtil.e("标签为"+region_tag);

                // The callback only logs the result code i; a tag failure is never shown to the
                // user and does not block navigation.
                JPushInterface.setTags(LoginActivity.this, tagSet, new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        LogUtil.e("标签为i="+i);
                    }
                });

                // Success is decided only after the preference writes and the tag call, matching
                // the order in the other three login methods.
                if (managerId != null && !managerId.equals("")) {
                    progressDialog.dismiss();
                    ((MyApplication) getApplication()).setManagerId(managerId);
                    head_title.setText("管理部门");
                    Intent intent = new Intent(LoginActivity.this, ManagerMainActivity.class);
                    goToOtherClass(intent);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

            }
        });
    }

    //弹出框监听
    private OnClickListener travelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each listener pairs a server category code with its displayed label and closes the
            // popup; loginByCompany sends the code, not the label.
            companyType = "travel";
            text_spiner.setText("旅行社");
            popWindow.dismiss();
        }
    };

    private OnClickListener sceneryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // scenery is the code behind the label 景区.
            companyType = "scenery";
            text_spiner.setText("景区");
            popWindow.dismiss();
        }
    };

    private OnClickListener hotelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // hotel is the code behind the label 酒店.
            companyType = "hotel";
            text_spiner.setText("酒店");
            popWindow.dismiss();
        }
    };

    private OnClickListener shoppingListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // shopping is the code behind the label 购物场所; the last selection before tapping login
            // is the one sent.
            companyType = "shopping";
            text_spiner.setText("购物场所");
            popWindow.dismiss();
        }
    };

}
