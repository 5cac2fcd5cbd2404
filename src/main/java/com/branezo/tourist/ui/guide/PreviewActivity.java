/*
 * Shows a sign-in photo from a local file path and, on submit, uploads it and then posts a sign-in
 * record. A submit tap disables the button, shows the progress dialog and runs the upload on a
 * worker thread. The server path from the upload is passed back to the main thread. A record with
 * a tripId is then sent at once; one without first asks GaoDeLocation for the current position.
 * Every failure path dismisses the dialog and re-enables submit, and success closes the page with
 * a result code.
 */
package com.branezo.tourist.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.ActivityRestCode;
import com.branezo.tourist.ui.GaoDeLocation;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 签到照片预览并提交签到（导游行程签到 / 执法人员巡查签到）
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {
    private String itemId;
    private String type;
    private String tripId;
    private String image;
    private TextView submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Each extra is trimmed and null becomes "", so the later Utils.isnotNull checks and the
        // request map never see null.
        itemId = StringUtils.getBasicString(getIntent().getStringExtra("itemId"));
        type = StringUtils.getBasicString(getIntent().getStringExtra("type"));
        tripId = StringUtils.getBasicString(getIntent().getStringExtra("tripId"));
        image = StringUtils.getBasicString(getIntent().getStringExtra("image"));

        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText("签到");
        findViewById(R.id.preview_retake).setOnClickListener(this);
        // Kept as a field because it is disabled during a submit and re-enabled from several
        // callbacks.
        submit = (TextView) findViewById(R.id.preview_submit);
        submit.setOnClickListener(this);
        ImageLoader.getInstance().displayImage("file://" + image, (ImageView) findViewById(R.id.preview_image));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
            case R.id.preview_retake:
                exit();
                break;
            case R.id.preview_submit:
                // Disabling before the thread starts stops a second tap from starting a second
                // upload while the first is running.
                submit.setEnabled(false);
                progressDialog.setProgressHint("正在签到");
                progressDialog.show();
                // WebService.uploadFile is a blocking call, so it must stay off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        upload();
                    }
                }).start();
                break;
        }
    }

    // 上传照片(同步)，成功后提交签到
    private void upload() {
        // path stays null if the upload throws or the response has no "path" key, and the UI step
        // then takes the onFail branch.
        String path = null;
        try {
            String result = WebService.uploadFile(new File(image));
            LogUtil.e("签到照片上传-->" + result);
            path = JSONObject.parseObject(result).getString("path");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String imagePath = path;
        // sign and onFail touch views, the toast and the dialog, so the result is handed back to
        // the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isnotNull(imagePath)) {
                    sign(imagePath);
                } else {
                    onFail();
                }
            }
        });
    }

    /**
     * A non-empty tripId skips the location lookup and sends the record with only the common
     * fields.
     */
    private void sign(final String imagePath) {
        if (Utils.isnotNull(tripId)) {
            sign(imagePath, new HashMap<String, String>());
            return;
        }
        // 执法人员巡查签到带签到地点
        new GaoDeLocation().init(this, new GaoDeLocation.OnGetCurrentLocationLisner() {
            @Override
            public void onResult(String address, double latitude, double longitude) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("longitude", String.valueOf(longitude));
                params.put("latitude", String.valueOf(latitude));
                params.put("address", address);
                sign(imagePath, params);
            }

            @Override
            public void onError() {
                // A failed location lookup still sends the sign-in, just without longitude,
                // latitude and address.
                sign(imagePath, new HashMap<String, String>());
            }
        });
    }

    /**
     * Adds the common fields to a map that may already hold the location keys; none of the keys
     * overlap, so the coordinates survive.
     */
    private void sign(String imagePath, HashMap<String, String> params) {
        // 导游签到带行程ID，执法人员巡查签到不带
        String managerId = Utils.isnotNull(tripId) ? SharedPreferencesUtil.getStringData("guide_managerId")
                : SharedPreferencesUtil.getStringData("police_managerId");
        params.put("method", "sign.save");
        params.put("managerId", managerId);
        params.put("itemId", itemId);
        params.put("type", type);
        params.put("tripId", tripId);
        params.put("image", imagePath);
        // The time is the device clock at minute precision (yyyy-MM-dd HH:mm), not the moment the
        // photo was taken.
        params.put("time", StringUtils.getCurrentTime());
        new WebService(new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("签到-->" + result);
                progressDialog.dismiss();
                try {
                    JSONObject object = JSONObject.parseObject(result);
                    // Only the exact status "success" counts. The opener gets REQUEST_PREVIEW as
                    // the result code before the page finishes.
                    if ("success".equals(object.getString("status"))) {
                        Toast.makeText(PreviewActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
                        setResult(ActivityRestCode.REQUEST_PREVIEW);
                        finish();
                    } else {
                        // A server rejection shows the server's msg (or an empty toast if it is
                        // missing) and lets the user retry, without the network error text.
                        Toast.makeText(PreviewActivity.this, StringUtils.getNormalString(object, "msg"), Toast.LENGTH_SHORT).show();
                        submit.setEnabled(true);
                    }
                } catch (Exception e) {
                    // An unparsable response, or one that is not a JSON object, is reported the
                    // same way as a network failure.
                    onFail();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                onFail();
            }
        }).post(WebService.webserviceSign, params);
    }

    /**
     * Shared failure ending: it must run on the main thread because it touches the dialog, the
     * button and a toast.
     */
    private void onFail() {
        progressDialog.dismiss();
        submit.setEnabled(true);
        Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
    }
}
