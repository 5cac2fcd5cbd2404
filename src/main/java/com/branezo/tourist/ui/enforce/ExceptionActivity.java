/*
 * A form for reporting an exception found on a team: a remark, a place and up to four photos. The
 * place field is pre-filled from GaoDeLocation only if the user has not typed yet. The shared
 * photos list feeds the photo grid, the number of images the gallery may still pick, and the
 * upload step. submit validates the form, uploads the photos one by one on a worker thread, then
 * send posts the joined paths with state "0". On success it broadcasts a refresh, returns
 * RESULT_OK (which CodeDetailsActivity uses to switch to its records tab) and finishes.
 */
package com.branezo.tourist.ui.enforce;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.ActivityRestCode;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.GaoDeLocation;
import com.branezo.tourist.util.EmptyUtils;
import com.branezo.tourist.util.ToastUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.view.ChoicePopupWindow;
import com.branezo.tourist.view.MyGridView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 异常填报：为一个团队记下检查发现的异常（exception.formNew，state 非 1）
 */
public class ExceptionActivity extends BaseActivity {
    private EditText etAddress, etRemark;
    /**
     * Filled through extra(), so absent Intent extras become empty strings rather than null.
     */
    private String managerId, itemId, itemType, tourId;
    // 现场照片（本地路径），最多4张
    private ArrayList<String> photos = new ArrayList<String>();
    private MyGridView gridView;
    private ChoicePopupWindow popupWindow;
    /**
     * Target file of the current camera capture; onActivityResult reads its path once the camera
     * returns OK.
     */
    private File mTmpFile;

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
        gridView = (MyGridView) findViewById(R.id.exception_gridView);
        popupWindow = new ChoicePopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCamera();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(ExceptionActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                // The gallery may pick only the remaining slots: with 1 photo chosen, up to 3
                // more.
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 4 - photos.size());
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                startActivityForResult(intent, ActivityRestCode.REQUEST_IMAGE);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell at index photos.size() is the add cell. With four photos showPhotos
                // builds no such cell, so the picker cannot open.
                if (position == photos.size()) {
                    popupWindow.showAtLocation(gridView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on a photo removes it; a long press on the add cell does nothing.
                // Returning true consumes the press so no click follows.
                if (position < photos.size()) {
                    photos.remove(position);
                    showPhotos();
                }
                return true;
            }
        });
        showPhotos();

        new GaoDeLocation().init(this, new GaoDeLocation.OnGetCurrentLocationLisner() {
            @Override
            public void onResult(String address, double latitude, double longitude) {
                // The detected address never overwrites text the user has already entered.
                if (etAddress.getText().length() == 0 && address != null) {
                    etAddress.setText(address);
                }
            }

            @Override
            public void onError() {
                // On failure only the hint changes, so the user must type the place, which submit
                // requires.
                etAddress.setHint("请输入执法地点");
            }
        });
    }

    // 照片格子：已选照片，不足4张时末尾为添加格
    private void showPhotos() {
        ArrayList<HashMap<String, String>> cells = new ArrayList<HashMap<String, String>>();
        // Builds one cell per photo plus an add cell, up to four in total. Example: 2 photos give
        // i=0,1,2, which is two photos and one add cell; 4 photos stop at i<4, leaving no add
        // cell.
        for (int i = 0; i <= photos.size() && i < 4; i++) {
            HashMap<String, String> cell = new HashMap<String, String>();
            cell.put("itemImage", i < photos.size() ? photos.get(i) : "");
            cells.add(cell);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, cells, R.layout.rounded_imageview_layout,
                new String[]{"itemImage"}, new int[]{R.id.rounded_item_image});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // The empty string marks the add cell and shows the add icon instead of loading a
                // file.
                if (data.equals("")) {
                    ((RoundedImageView) view).setImageResource(R.mipmap.defult_add);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + data, (RoundedImageView) view);
                }
                return true;
            }
        });
        gridView.setAdapter(adapter);
    }

    // 打开相机
    private void showCamera() {
        popupWindow.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // A timestamped name keeps each capture separate under the app's image folder on
            // external storage.
            mTmpFile = new File(Environment.getExternalStorageDirectory() + "/DaQI/Img", "temp" + System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(intent, ActivityRestCode.REQUEST_CAMERA);
        } else {
            ToastUtils.showLongToast(R.string.msg_no_camera);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves the photo list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ActivityRestCode.REQUEST_CAMERA) {
            // The camera writes into mTmpFile because of EXTRA_OUTPUT, so no data Intent is
            // needed; the saved path is taken from the field.
            photos.add(mTmpFile.getAbsolutePath());
        } else if (requestCode == ActivityRestCode.REQUEST_IMAGE) {
            photos.addAll(data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT));
        }
        showPhotos();
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * The remark is checked before the address, so only the first missing field is reported at a
     * time.
     */
    private void submit() {
        final String remark = etRemark.getText().toString().trim();
        final String address = etAddress.getText().toString().trim();
        if (EmptyUtils.isEmpty(remark)) {
            ToastUtils.showLongToast("异常情况不能为空");
            return;
        }
        if (EmptyUtils.isEmpty(address)) {
            ToastUtils.showLongToast("执法地点不能为空");
            return;
        }
        progressDialog.show();
        // 先逐张上传照片，再带上返回的路径（逗号分隔）提交
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts empty, so a report without photos sends an empty images parameter.
                String images = "";
                for (String photo : photos) {
                    String path = null;
                    try {
                        path = JSONObject.parseObject(WebService.uploadFile(new File(photo))).getString("path");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed or pathless upload aborts everything; paths uploaded earlier are
                    // discarded and nothing is sent.
                    if (EmptyUtils.isEmpty(path)) {
                        images = null;
                        break;
                    }
                    // Joins the returned paths with commas, for example "p1" then "p2" gives
                    // "p1,p2".
                    images += (images.isEmpty() ? "" : ",") + path;
                }
                final String finalImages = images;
                // Back on the UI thread to dismiss the dialog or to start the request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalImages == null) {
                            progressDialog.dismiss();
                            ToastUtils.showLongToast("照片上传失败，请重试！");
                            return;
                        }
                        send(remark, address, finalImages);
                    }
                });
            }
        }).start();
    }

    private void send(String remark, String address, String images) {
        OkHttpUtils.post()
                .url(Constant.NEWTOURTO)
                .addParams("managerId", managerId)
                .addParams("id", EmptyUtils.isNotEmpty(tourId) ? tourId : itemId)
                .addParams("itemType", itemType)
                .addParams("state", "0")
                .addParams("address", address)
                .addParams("remark", remark)
                .addParams("images", images)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                        // The dialog is already showing from submit; onFinish dismisses it whether
                        // the request succeeds or fails.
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
                            // The server's msg is shown whatever the status is; only "success"
                            // closes the screen.
                            ToastUtils.showLongToast(results.getString("msg"));
                            if ("success".equals(results.getString("status"))) {
                                // Tells receivers of this action to reload their lists before the
                                // screen closes.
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
