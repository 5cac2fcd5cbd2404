/*
 * Lets a signed-in user change their password. The "type" intent extra picks which web call is
 * used. onCreate reads that extra before init, and init takes managerId and type from
 * MyApplication and wires the confirm button. The click handler checks that all three fields are
 * non-empty, then sends updatePassword in tourist mode or businessUpdatePassword in company mode.
 * A "success" status closes the screen, and any other status shows the server's "msg" as a toast.
 * A request is sent only for TYPE_TOURIST or TYPE_COMPANY.
 */
package com.branezo.tourist.ui.company;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import okhttp3.Call;

/**
 * 修改密码
 */
public class CompanyChangePassWordActivity extends BaseActivity {
    private EditText old_password;
    private EditText new_password;
    private EditText re_new_password;
    private Button sure;
    /**
     * Values for the "type" intent extra. CompanyMsgActivity passes TYPE_COMPANY.
     */
    public static final int TYPE_TOURIST = 0;
    public static final int TYPE_COMPANY = 1;
    public static final int TYPE_POLICE = 2;
    private String managerId;
    /**
     * Account type read from MyApplication. Only the company request sends it.
     */
    private String type;
    private int type_change=TYPE_TOURIST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        // With no "type" extra the mode falls back to TYPE_TOURIST, so the tourist endpoint is
        // used.
        type_change=getIntent().getIntExtra("type",CompanyChangePassWordActivity.TYPE_TOURIST);
        init();
    }


    private void init() {
        managerId = ((MyApplication)getApplication()).getManagerId();
        type = ((MyApplication)getApplication()).getType();
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompanyChangePassWordActivity.this.exit();
            }
        });
        TextView title= (TextView) findViewById(R.id.header_title);
        title.setText("修改密码");
        old_password= (EditText) findViewById(R.id.old_password);
        new_password= (EditText) findViewById(R.id.new_password);
        re_new_password= (EditText) findViewById(R.id.re_new_password);
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String oldpas=old_password.getText().toString();
                    String newpas=new_password.getText().toString();
                    String renewpas=re_new_password.getText().toString();
                    // checkNull shows its toast and throws, and the catch at the end of the
                    // handler stops the click. So the first empty field is the only one reported,
                    // and nothing is sent.
                    checkNull(oldpas,"旧密码不能为空");
                    checkNull(newpas,"新密码不能为空");
                    checkNull(renewpas, "重复密码不能为空");
                    // The code never compares newpas with renewpas. Both go to the server
                    // unchanged.
                    if (type_change==TYPE_TOURIST){
                        WebserviceImpl webservice=new WebserviceImpl();
                        webservice.updatePassword(managerId, oldpas, newpas, renewpas, new WebService.HttpResponseListener() {
                            @Override
                            public void onResult(String result) {
                                // The callback body is parsed as a fastjson object, and its
                                // "status" and "msg" keys decide the outcome.
                                JSONObject jsonObject=JSONObject.parseObject(result);
                                if(jsonObject.getString("status").equals("success")){
                                    finish();
                                }else{
                                    Toast.makeText(CompanyChangePassWordActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // In tourist mode a network or transport failure shows a generic
                                // verification-error toast.
                                Toast.makeText(CompanyChangePassWordActivity.this,"系统验证错误",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else if (type_change==TYPE_COMPANY){
                        WebserviceImpl webservice=new WebserviceImpl();
                        // The company variant adds the application's type after the three
                        // passwords.
                        webservice.businessUpdatePassword(managerId, oldpas, newpas, renewpas,type, new WebService.HttpResponseListener() {
                            @Override
                            public void onResult(String result) {
                                JSONObject jsonObject=JSONObject.parseObject(result);
                                if(jsonObject.getString("status").equals("success")){
                                    finish();
                                }else{
                                    Toast.makeText(CompanyChangePassWordActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                                }
                            }


                            @Override
                            public void onError(Call call, Exception e) {
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A field counts as empty only when it is null or exactly "". For example, "  " passes the
     * check. The thrown plain Exception carries no message and serves only to abort the caller.
     */
    public void checkNull(String string,String message) throws Exception {
        if(string==null||string.equals("")){
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            throw new Exception();
        }
    }

}
