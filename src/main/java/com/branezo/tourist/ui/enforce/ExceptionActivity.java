package com.branezo.tourist.ui.enforce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.GaoDeLocation;
import com.branezo.tourist.util.EmptyUtils;
import com.branezo.tourist.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 异常填报：为一个团队记下检查发现的异常（exception.formNew，state 非 1）
 */
public class ExceptionActivity extends BaseActivity {
    private EditText etAddress, etRemark;
    private String managerId, itemId, itemType, tourId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enforce_exception);
        managerId = ((MyApplication) getApplication()).getManagerId();
        String itemName = getIntent().getStringExtra("itemName");
        itemId = extra("itemId");
        itemType = extra("itemType");
        tourId = extra("tourId");

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("异常填报");
        if (EmptyUtils.isNotEmpty(itemName)) {
            TextView tvName = (TextView) findViewById(R.id.exception_item_name);
            tvName.setText("团队：" + itemName);
            tvName.setVisibility(View.VISIBLE);
        }
        etAddress = (EditText) findViewById(R.id.exception_address);
        etRemark = (EditText) findViewById(R.id.exception_remark);
        findViewById(R.id.exception_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        new GaoDeLocation().init(this, new GaoDeLocation.OnGetCurrentLocationLisner() {
            @Override
            public void onResult(String address, double latitude, double longitude) {
                if (etAddress.getText().length() == 0 && address != null) {
                    etAddress.setText(address);
                }
            }

            @Override
            public void onError() {
                etAddress.setHint("请输入执法地点");
            }
        });
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    private void submit() {
        String remark = etRemark.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        if (EmptyUtils.isEmpty(remark)) {
            ToastUtils.showLongToast("异常情况不能为空");
            return;
        }
        if (EmptyUtils.isEmpty(address)) {
            ToastUtils.showLongToast("执法地点不能为空");
            return;
        }
        OkHttpUtils.post()
                .url(Constant.NEWTOURTO)
                .addParams("managerId", managerId)
                .addParams("id", EmptyUtils.isNotEmpty(tourId) ? tourId : itemId)
                .addParams("itemType", itemType)
                .addParams("state", "0")
                .addParams("address", address)
                .addParams("remark", remark)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                        progressDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showLongToast("异常填报失败！");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject results = JSONObject.parseObject(response);
                            ToastUtils.showLongToast(results.getString("msg"));
                            if ("success".equals(results.getString("status"))) {
                                sendBroadcast(new Intent("ACTION_REFREASH_COLLECTIONLIST"));
                                setResult(RESULT_OK);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showLongToast("异常填报失败！");
                        }
                    }
                });
    }
}
