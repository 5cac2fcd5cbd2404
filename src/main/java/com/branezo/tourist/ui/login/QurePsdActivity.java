/*
 * Final step of a password reset: it receives the account and user type from ValidateActivity,
 * checks the two password fields against each other and for length, then posts the new password to
 * the server. On success it maps the user type to a login tab index and opens LoginActivity,
 * finishing itself. Every outcome of the request is reported through a toast, and there is no
 * progress dialog for this request.
 */
package com.branezo.tourist.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.LoginActivity;
import com.branezo.tourist.util.CommonUtils;
import com.branezo.tourist.util.EmptyUtils;
import com.branezo.tourist.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class QurePsdActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_newpssd,et_again_pad;
    private TextView mTvDown;
    /**
     * accunt and type start as empty strings but are overwritten from the intent in onCreate; they
     * may become null if the extras are missing.
     */
    private String str_newpssd,str_again_pad,accunt="",type="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qure_psd);

        et_newpssd= (EditText) findViewById(R.id.et_newpssd);
        et_again_pad= (EditText) findViewById(R.id.et_again_pad);

        mTvDown= (TextView) findViewById(R.id.tv_down);
        mTvDown.setOnClickListener(this);

        try {
            // The keys "accuntt" and "typet", with a trailing t, are the ones ValidateActivity
            // puts into the intent that starts this screen.
            accunt=getIntent().getStringExtra("accuntt");
            type=getIntent().getStringExtra("typet");

        }catch (Exception e){
            e.printStackTrace();
        }

        ((TextView)findViewById(R.id.header_title)).setText("确认密码");
        ((ImageView)findViewById(R.id.header_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_down:
                CommonUtils.hideWindow(this);
                checkText();
                break;
        }
    }

    private void checkText(){

        str_newpssd=et_newpssd.getText().toString().trim();
        str_again_pad=et_again_pad.getText().toString().trim();


        // The length test reads et_newpssd's raw, untrimmed text, while the emptiness and equality
        // checks use the trimmed strings; for example, "  abcd  " has length 8 and passes, even
        // though the trimmed password "abcd" has only 4 characters.
        if(et_newpssd.length()>5&&et_newpssd.length()>5&& EmptyUtils.isNotEmpty(str_newpssd)&& EmptyUtils.isNotEmpty(str_again_pad)){

            if(str_newpssd.equals(str_again_pad)){

                getMsg(str_newpssd);
            }else {
                ToastUtils.showLongToast("两次密码输入不一致");
            }

        }else {
            // Errors are checked in a fixed order: mismatch first, then empty fields, then length.
            // For example, "abc" typed in both fields is equal and non-empty, has length 3 ≤ 5,
            // and so gets the too-short toast. Two empty fields are equal, so they get the
            // empty-password toast.
            if(!str_newpssd.equals(str_again_pad)){
                ToastUtils.showLongToast("两次密码输入不一致");
            }else if(EmptyUtils.isEmpty(str_newpssd)){
                ToastUtils.showLongToast("密码不能为空");
            }else if(EmptyUtils.isEmpty(str_again_pad)){
                ToastUtils.showLongToast("确认密码不能为空");
            }else if(et_newpssd.length()<=5){
                ToastUtils.showLongToast("密码不能低于6位");
            }else if(et_newpssd.length()<=5){
                ToastUtils.showLongToast("密码不能低于6位");
            }
        }
    }

    private void getMsg(String password){
        // The request sends the method name update.password together with the account, the user
        // type and the trimmed new password as POST form parameters.
        OkHttpUtils.post().url(Constant.SETPASSWORD)
                .addParams("method","update.password")
                .addParams("username", accunt)
                .addParams("userType", type)
                .addParams("newPassword", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showLongToast("账号获取出错!");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object= JSONObject.parseObject(response);
                            // This endpoint's reply is read with the keys "status" and "msg",
                            // unlike the "state" and "message" keys used by the account and SMS
                            // requests.
                            if(object.getString("status").equals("success")){
                                ToastUtils.showLongToast(object.getString("msg"));
                                // Type-to-index mapping: law gives 0, business 1, guide 2 and
                                // manage 3, and any other string keeps 0. If type is null, the
                                // first equals throws, and the catch shows the failure toast after
                                // the success toast has already appeared.
                                int loginType=0;
                                    if(type.equals("law")){
                                        loginType=0;
                                    }else if(type.equals("business")){
                                        loginType=1;
                                    }else if(type.equals("guide")){
                                        loginType=2;
                                    }else if(type.equals("manage")){
                                        loginType=3;
                                    }

                                Intent intent=new Intent(QurePsdActivity.this, LoginActivity.class);
                                // LoginActivity receives the index under the key "LoginType".
                                intent.putExtra("LoginType",loginType);
                                goToOtherClass(intent);
                                finish();
                            }else {
                                ToastUtils.showLongToast(object.getString("msg"));
                            }
                        }catch (Exception e){
                            ToastUtils.showLongToast("密码修改出错!");
                            e.printStackTrace();
                        }
                    }
                });
    }
}
