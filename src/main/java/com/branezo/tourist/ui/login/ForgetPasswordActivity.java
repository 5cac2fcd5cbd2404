/*
 * First step of a password reset: the user types an account name, the server is asked whether that
 * account exists for the user type this screen was started with, and on success the account, the
 * phone number returned by the server and the type are handed to ValidateActivity before this
 * screen closes. The request runs asynchronously through OkHttpUtils, and the inherited
 * progressDialog is shown and dismissed around it.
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
import com.branezo.tourist.util.CommonUtils;
import com.branezo.tourist.util.ToastUtils;
import com.branezo.tourist.util.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTvGo;
    private EditText mEtAccount;
    private String mStrAccount;
    /**
     * Replaced in initView by the "psdtype" extra; getStringExtra returns null when that extra is
     * absent, so the empty default only holds until then.
     */
    private String mType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

       // Must run after setContentView, because the findViewById calls inside it look up views in
       // the layout inflated there.
       initView();

    }

    /**
     * 初始化
     * */
    private void initView(){
        ((TextView)findViewById(R.id.header_title)).setText("输入账号");

        mTvGo= (TextView) findViewById(R.id.tv_down);
        mTvGo.setOnClickListener(this);
        // This type is sent as userType in the existence check and is passed on to
        // ValidateActivity under "type".
        mType=getIntent().getStringExtra("psdtype");
       mEtAccount= (EditText) findViewById(R.id.et_account);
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
                // The account is trimmed once, and that value is both checked and sent, so
                // surrounding spaces never reach the server.
                String account=mEtAccount.getText().toString().trim();
                if(Utils.isnotNull(account)){
                    checkAcountIsHave(account);
                }else {
                    ToastUtils.showLongToast("请输入账号");
                }
                break;
        }
    }
    private void checkAcountIsHave(final String username){
        // Asynchronous GET; the result arrives in onResponse or onError, so nothing after this
        // call can rely on the outcome.
        OkHttpUtils.get().url(Constant.ACCOUNTISHAVE)
                .addParams("method", "isexit")
                .addParams("username", username)
                .addParams("userType", mType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Dismisses the dialog that onStart showed, so the progress indicator
                        // brackets the request.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                        progressDialog.show();;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showLongToast("账号获取出错!");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                          JSONObject object= JSONObject.parseObject(response);
                            // If "state" is missing, getString returns null and equals throws,
                            // which the catch below turns into the generic error toast.
                            if(object.getString("state").equals("success")){
                                Intent intent=new Intent(ForgetPasswordActivity.this, ValidateActivity.class);
                                // These extra keys must match the ones ValidateActivity.getData
                                // reads: "accunt", "phone" and "type".
                                intent.putExtra("accunt",username);
                                intent.putExtra("phone",object.getString("phone"));
                                intent.putExtra("type",mType);
                                ToastUtils.showLongToast(object.getString("message"));
                                goToOtherClass(intent);
                                // Finishing here removes this screen from the back stack, so
                                // pressing back on the validation screen does not return to
                                // account entry.
                                finish();
                            }else {
                                ToastUtils.showLongToast(object.getString("message"));
                            }
                        }catch (Exception e){
                            ToastUtils.showLongToast("账号获取出错!");
                            e.printStackTrace();
                        }
                    }
                });
    }
}
