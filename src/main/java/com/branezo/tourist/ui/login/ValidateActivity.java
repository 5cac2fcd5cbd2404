/*
 * Middle step of a password reset: it shows the account and phone number passed from
 * ForgetPasswordActivity, lets the user request an SMS code, and submits the typed code for
 * checking. Both requests send the accunt and type fields that getData fills in during onCreate,
 * so those values are in place before any button can be tapped. When validation succeeds, the
 * account and type are forwarded to QurePsdActivity under the keys "accuntt" and "typet", and this
 * screen finishes. Each request shows the inherited progressDialog while it runs and reports its
 * result as a toast.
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
import com.branezo.tourist.util.EmptyUtils;
import com.branezo.tourist.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class ValidateActivity extends BaseActivity implements View.OnClickListener{

    /**
     * mTvYanz triggers sending the SMS code and mTvValidate triggers checking it; mTvtitle and
     * mTvphone only display the values passed in.
     */
    private TextView mTvYanz, mTvtitle, mTvphone, mTvValidate;
    private EditText mEtvalidate;
    /**
     * The empty defaults are replaced in getData by the intent extras, which are null when absent.
     */
    private String accunt = "", type = "", phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ypsdma);

        ((TextView) findViewById(R.id.header_title)).setText("获取验证码");
        ((ImageView) findViewById(R.id.header_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvYanz = (TextView) findViewById(R.id.tv_yanz);
        mTvtitle = (TextView) findViewById(R.id.tv_account);
        mTvphone = (TextView) findViewById(R.id.tv_phone);
        mTvValidate = (TextView) findViewById(R.id.tv_validate);
        mEtvalidate = (EditText) findViewById(R.id.et_yanz);
        mTvYanz.setOnClickListener(this);
        mTvValidate.setOnClickListener(this);

        // Called after the views are bound, because getData writes the account and phone into
        // mTvtitle and mTvphone.
        getData();



    }

    /**
     * 获取传过来的参数
     */
    private void getData() {
        try {
            // These keys match the ones ForgetPasswordActivity puts into the intent.
            accunt = getIntent().getStringExtra("accunt");
            type = getIntent().getStringExtra("type");
            phone = getIntent().getStringExtra("phone");

            mTvphone.setText(phone);
            mTvtitle.setText("你的账号为：" + accunt);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_yanz:
                CommonUtils.hideWindow(this);
                // Nothing here limits repeats: each tap on the send button issues a new sms.send
                // request.
                getMsgYanz();
                break;
            case R.id.tv_validate:
                CommonUtils.hideWindow(this);
                validate();
                break;
        }
    }

    /**
     * 验证验证码
     * */
    private void validate() {

        String validate = mEtvalidate.getText().toString().trim();
        // An empty (after trimming) code never reaches the server; the user only gets a prompt
        // toast.
        if (EmptyUtils.isNotEmpty(validate)) {
            // GET request carrying the typed code as "captcha" along with the account and user
            // type, so the server can match the code to the SMS it sent for that account.
            OkHttpUtils.get().url(Constant.ISVALIDATEISQUREQTE)
                    .addParams("method", "sms.validate")
                    .addParams("captcha", validate)
                    .addParams("username", accunt)
                    .addParams("userType", type)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onStart(Request request) {
                            super.onStart(request);
                            progressDialog.show();
                            ;
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtils.showLongToast("账号获取出错!");
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = JSONObject.parseObject(response);
                                // The reply is parsed as JSON; a reply without "state" makes
                                // equals throw, and the catch shows the error toast.
                                if (object.getString("state").equals("success")) {
                                    ToastUtils.showLongToast(object.getString("message"));
                                    Intent intent = new Intent(ValidateActivity.this, QurePsdActivity.class);
                                    // The trailing t in these keys is what QurePsdActivity reads,
                                    // so both sides must change together.
                                    intent.putExtra("accuntt", accunt);
                                    intent.putExtra("typet", type);
                                    goToOtherClass(intent);
                                    // Finishing removes this screen from the back stack, so going
                                    // back from the password screen skips the code step.
                                    finish();
                                } else {
                                    ToastUtils.showLongToast(object.getString("message"));
                                }
                            } catch (Exception e) {
                                ToastUtils.showLongToast("验证码获取出错!");
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            ToastUtils.showLongToast("请输入验证码");
        }

    }

    /**
     * 获取验证短信
     */

    private void getMsgYanz() {
        // Sends only the account and user type; the phone number shown on screen comes from the
        // earlier response and is not sent with this request.
        OkHttpUtils.get().url(Constant.GETMA)
                .addParams("method", "sms.send")
                .addParams("username", accunt)
                .addParams("userType", type)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                        progressDialog.show();
                        ;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showLongToast("验证码获取出错!");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(response);
                            // Both branches show the server's message, and the screen stays open
                            // either way, so the user can type the received code or tap send
                            // again.
                            if (jsonObject.getString("state").equals("success")) {
                                ToastUtils.showLongToast(jsonObject.getString("message"));
                            } else {
                                ToastUtils.showLongToast(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            ToastUtils.showLongToast("验证码获取出错!");
                            e.printStackTrace();
                        }
                    }
                });
    }
}
