/*
 * Collects seven team fields for a new enforcement record, saves them with a POST to
 * Constant.NEWTOURSAVE, and then follows one of two paths chosen by the pressed button. The
 * "tianbao" button passes true. After a successful save it opens ExceptionActivity with the
 * returned id, and this screen closes when that activity returns RESULT_OK for request 10001. The
 * "sure" button passes false and calls checkOk, which gets the current address from GaoDeLocation
 * and posts the id with state "1" to Constant.NEWTOURTO, closing on success. On this path the
 * inherited progressDialog, shown when the save starts, stays open until the location or check
 * request ends.
 */
package com.branezo.tourist.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.enforce.ExceptionActivity;
import com.branezo.tourist.util.EmptyUtils;
import com.branezo.tourist.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class EnforceNewAddActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTvTianBao, mTvSure;
    private EditText mEtTuan, mEtXianLu, mEtDay, mEtPeople, mEtLvxins, mEtDao, mEtDaoId;
    /**
     * These hold trimmed copies of the EditText contents. checkException refreshes them on every
     * button press.
     */
    private String mStrTuan, mStrXianLu, mStrDay, mStrPeople, mStrLvxins, mStrDao, mStrDaoId;
    /**
     * Read once from MyApplication in initView and sent as "managerId" with the check request.
     */
    private String managerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enforce_newadd);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
                // Hides the soft keyboard using the decor view's window token. This runs after
                // exit() on the same click.
                InputMethodManager imm = (InputMethodManager) EnforceNewAddActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("新增执法");

        initView();
    }

    private void initView(){
        managerId = ((MyApplication) getApplication()).getManagerId();
        mTvTianBao = (TextView) findViewById(R.id.ac_enforce_newadd_tv_tianbao);
        mTvSure = (TextView) findViewById(R.id.ac_enforce_newadd_tv_sure);

        mTvTianBao.setOnClickListener(this);
        mTvSure.setOnClickListener(this);

        mEtTuan = (EditText) findViewById(R.id.et_tuan);
        mEtXianLu = (EditText) findViewById(R.id.et_xianlu);
        mEtDay = (EditText) findViewById(R.id.et_day);
        mEtPeople = (EditText) findViewById(R.id.et_people);
        mEtLvxins = (EditText) findViewById(R.id.et_lxs);
        mEtDao = (EditText) findViewById(R.id.et_daoyou);
        mEtDaoId = (EditText) findViewById(R.id.et_daoid);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_enforce_newadd_tv_tianbao:

                // Both buttons run the same validation and save; only the flag differs.
                checkException(true);
                break;

            case R.id.ac_enforce_newadd_tv_sure:

                checkException(false);
                break;
        }
    }

    private void checkOk(final String tourId){
        // GaoDeLocation reports through one of two callbacks: onResult with an address and
        // coordinates, or onError. Only the address is used.
        final GaoDeLocation location = new GaoDeLocation();
        location.init(this, new GaoDeLocation.OnGetCurrentLocationLisner() {
            @Override
            public void onResult(String address, double latitude, double longitude) {
                // The request is built only after a location arrives, because the address is one
                // of its parameters. The id is the one returned by the save.
                OkHttpUtils.post()
                        .url(Constant.NEWTOURTO)
                        .addParams("managerId", managerId)
                        .addParams("id", tourId)
                        .addParams("state", "1")
                        .addParams("address", address)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Dismisses the dialog shown by the save request in
                                // checkException, which was left open on this path.
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onStart(Request request) {
                                super.onStart(request);
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                progressDialog.dismiss();
                                ToastUtils.showLongToast("检查通过失败！");
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject results = JSONObject.parseObject(response);
                                    String status = results.getString("status");
                                    // A response without "status" makes status null. The equals
                                    // call then throws, and the catch below only prints the trace.
                                    if (status.equals("success")) {
                                        ToastUtils.showLongToast(results.getString("msg"));
                                        // The screen closes only on success. On failure the
                                        // server's message is shown and the form stays open for
                                        // another try.
                                        finish();
                                    } else {
                                        ToastUtils.showLongToast(results.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                });
            }

            @Override
            public void onError() {
                // Without an address the check request is never sent, and the dialog is closed
                // here.
                ToastUtils.showLongToast("获取地址失败");
                progressDialog.dismiss();
            }
        });
    }


    private void checkException(final boolean isException) {
        mStrTuan = mEtTuan.getText().toString().trim();
        mStrXianLu = mEtXianLu.getText().toString().trim();
        mStrDay = mEtDay.getText().toString().trim();
        mStrPeople = mEtPeople.getText().toString().trim();
        mStrLvxins = mEtLvxins.getText().toString().trim();
        mStrDao = mEtDao.getText().toString().trim();
        mStrDaoId = mEtDaoId.getText().toString().trim();

        // All seven fields must be non-empty after trimming. Otherwise nothing is sent and the
        // else branch reports the first empty field.
        if (EmptyUtils.isNotEmpty(mStrTuan) && EmptyUtils.isNotEmpty(mStrXianLu) &&
                EmptyUtils.isNotEmpty(mStrDay) &&
                EmptyUtils.isNotEmpty(mStrPeople) && EmptyUtils.isNotEmpty(mStrLvxins) &&
                EmptyUtils.isNotEmpty(mStrDao) && EmptyUtils.isNotEmpty(mStrDaoId)) {

            OkHttpUtils.post()
                    .url(Constant.NEWTOURSAVE)
                    .addParams("itemNo", mStrTuan)
                    .addParams("lineName", mStrXianLu)
                    .addParams("days", mStrDay)
                    .addParams("peoples", mStrPeople)
                    .addParams("travelAgencyName", mStrLvxins)
                    .addParams("guideName", mStrDao)
                    .addParams("guideNo", mStrDaoId)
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
                            // On the check path the dialog stays up through the location lookup
                            // and the check request, and checkOk's callbacks dismiss it.
                            if (isException) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtils.showLongToast("保存信息出错！");
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject results = JSONObject.parseObject(response);
                                String status = results.getString("status");
                                // getIntValue yields 0 when "id" is absent, so a success response
                                // without an id passes "0" on as the tour id.
                                int itemId = results.getIntValue("id");
                                if (status.equals("success")) {
                                    if (isException) {
                                        ToastUtils.showLongToast("团队信息保存成功");
                                        Intent intent = new Intent(EnforceNewAddActivity.this, ExceptionActivity.class);
                                        // The item extras are sent as empty strings. The saved id
                                        // goes as the string extra "tourId", with skipType
                                        // "NewAddEnforce".
                                        intent.putExtra("itemName", "");
                                        intent.putExtra("itemId", "");
                                        intent.putExtra("itemType", "");
                                        intent.putExtra("skipType", "NewAddEnforce");
                                        intent.putExtra("tourId", "" + itemId);
                                        // Request code 10001 is the same code that
                                        // onActivityResult checks before finishing this screen.
                                        goToOtherClass(intent, 10001);
                                    } else {
                                        // The int id becomes a String by concatenation, so 42 is
                                        // passed as "42".
                                        checkOk("" + itemId);
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    ToastUtils.showLongToast("保存信息出错！");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure closes the dialog but shows no message to the
                                // user.
                                progressDialog.dismiss();
                            }
                        }
                    });
        } else {
            // Fields are checked in form order and only the first empty one is reported. For
            // example, if both route and days are empty, only the route message appears.
            if (EmptyUtils.isEmpty(mStrTuan)) {
                ToastUtils.showLongToast("团号不能为空");
            } else if (EmptyUtils.isEmpty(mStrXianLu)) {
                ToastUtils.showLongToast("线路不能为空");
            } else if (EmptyUtils.isEmpty(mStrDay)) {
                ToastUtils.showLongToast("天数不能为空");
            } else if (EmptyUtils.isEmpty(mStrPeople)) {
                ToastUtils.showLongToast("人数不能为空");
            } else if (EmptyUtils.isEmpty(mStrLvxins)) {
                ToastUtils.showLongToast("旅行社不能为空");
            } else if (EmptyUtils.isEmpty(mStrDao)) {
                ToastUtils.showLongToast("导游名称不能为空");
            } else if (EmptyUtils.isEmpty(mStrDaoId)) {
                ToastUtils.showLongToast("导游证号不能为空");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as RESULT_CANCELED from backing out of the exception screen,
        // leaves this form open with its entered values.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
