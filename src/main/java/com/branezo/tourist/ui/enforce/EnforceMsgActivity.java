/*
 * Shows the logged-in enforcement user's profile and lets them change their avatar, open their
 * code and password screens, or log out. setData fetches the profile for managerId and fills the
 * views; idCard from that reply is what the code screen gets. Changing the avatar runs in steps:
 * the popup picks camera or gallery, onActivityResult turns the result into a File, upImg uploads
 * it, upHeadImg saves the returned URL as the avatar, and setData reloads the profile. The
 * progress dialog opens in upImg and is closed by upImg's failure callback or by upHeadImg when it
 * finishes.
 */
package com.branezo.tourist.ui.enforce;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.Config;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.ActivityRestCode;
import com.branezo.tourist.ui.SplashActivity;
import com.branezo.tourist.ui.guide.ChangePassWordActivity;
import com.branezo.tourist.ui.guide.MyCodeActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.ToastUtils;
import com.branezo.tourist.util.UpFileUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.ChoicePopupWindow;
import com.branezo.tourist.view.ProgressDialog;
import com.branezo.tourist.web.RequestHtmlData;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Call;

/**
 * 我的
 */
public class EnforceMsgActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private RoundedImageView enforce_head_image;
    private TextView enforce_name;
    private TextView enforce_account;
    private TextView enforce_phone;
    private RelativeLayout enforce_code_ll;
    private RelativeLayout enforce_password;
    private TextView enforce_organization;

    /**
     * Read from the application object in init; every profile query and avatar update is keyed by
     * it.
     */
    private String managerId;
    /**
     * Filled only when setData's reply arrives, and passed to the code screen, so it is null
     * before then.
     */
    private String idCard;

    //头像
    public ProgressDialog progressDialog;
    private ChoicePopupWindow popupWindow;
    /**
     * Passed as the image selector's selection mode.
     */
    public static final int MODE_MULTI = 1;
    /**
     * Target file for the camera's full-size photo, read back in onActivityResult once the camera
     * returns.
     */
    private File mTmpFile;

    private void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checks that some app can handle the capture intent; without one the user gets a toast
        // instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Timestamped name, e.g. temp1700000000000.jpg, so each capture gets its own file
            // under the DaQI/Img folder of external storage.
            mTmpFile = new File(Environment.getExternalStorageDirectory() + "/DaQI/Img",
                    "temp" + System.currentTimeMillis() + ".jpg");
            // EXTRA_OUTPUT makes the camera write to mTmpFile, so the result intent is not needed
            // for the camera case.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(intent, ActivityRestCode.REQUEST_CAMERA);
        } else {
            ToastUtils.showLongToast(R.string.msg_no_camera);
        }
        // The chooser popup closes whether or not the camera could start.
        popupWindow.dismiss();
    }

    private View.OnClickListener firstListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCamera();
        }
    };

    /**
     * allListPic starts empty and nothing here adds to it, so the selector's maximum below works
     * out to 1 - 0 = 1.
     */
    private ArrayList<HashMap<String, String>> allListPic = new ArrayList<>();

    private View.OnClickListener secondListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            choicePicture(1 - allListPic.size(), MODE_MULTI);
        }
    };

    /**
     * Opens the gallery picker without its own camera button, capped at maxSelectCount images; the
     * result comes back under REQUEST_IMAGE.
     */
    private void choicePicture(int maxSelectCount, int model) {
        popupWindow.dismiss();
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示照相按钮
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
        // 最大可选择图片数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxSelectCount);
        // 选择模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, model);
        // 开启
        startActivityForResult(intent, ActivityRestCode.REQUEST_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code has its own path; both image paths end in upImg with one file.
        if (requestCode == ActivityRestCode.REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                LogUtil.e("调用相机返回" + mTmpFile.getAbsolutePath());
                // The camera path uses the stored temp file's path, not anything from the result
                // intent.
                File file = UpFileUtils.getFileformpathandsave(mTmpFile.getAbsolutePath());
                upImg(file);
            }

        } else if (requestCode == ActivityRestCode.REQUEST_IMAGE) {
            // 获取返回的图片列表
            if (resultCode == RESULT_OK) {
                LogUtil.e("直接选择图片返回" + data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT));
                // Only the first selected path is used, which matches the one-image cap set in
                // choicePicture.
                File file = UpFileUtils.getFileformpathandsave(
                        data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT).get(0));
                upImg(file);
            }

        } else if (requestCode == ActivityRestCode.REQUEST_LOCATION) {
            if (resultCode == RESULT_OK) {

            }
        }
    }

    /**
     * First of two network steps: uploads the file, takes fileUrl from the JSON reply and passes
     * it to upHeadImg.
     */
    private void upImg(File file) {
        // Opened here and left open on success; upHeadImg's onFinish closes it after the second
        // request.
        progressDialog.show();
        RequestHtmlData.upImg(file, new RequestHtmlData.OnDataBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    String path = JSONObject.parseObject(response).getString("fileUrl");
                    upHeadImg(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.e("图片上传-->" + response);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail() {
                ToastUtils.showLongToast("上传头像失败");
                progressDialog.dismiss();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Second step: links the uploaded URL to managerId as the avatar; a reply whose status is
     * "success" counts as success.
     */
    private void upHeadImg(String path) {
        RequestHtmlData.upHeadImg(managerId, path, new RequestHtmlData.OnDataBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.e(response);
                try {
                    JSONObject object = JSONObject.parseObject(response);
                    if (object.getString("status").equals("success")) {
                        ToastUtils.showLongToast("头像修改成功");
                        // Fetches the profile again so the header image shows the new avatar from
                        // the server.
                        setData();
                    } else {
                        ToastUtils.showLongToast("头像修改失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail() {
                ToastUtils.showLongToast("上传头像失败");
            }

            // Closes the dialog opened in upImg for every outcome of this request.
            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enforce_mine_msg);
        // init must run first, since setData uses managerId and the views it looks up.
        init();
        setData();
    }

    private void init() {
        progressDialog = new ProgressDialog(this);
        popupWindow = new ChoicePopupWindow(this, firstListener, secondListener);
        // Logging out clears the stored police_managerId preference, closes this screen and opens
        // SplashActivity.
        findViewById(R.id.textview_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesUtil.setParameter("police_managerId", "");
                finish();
                goToOtherClass(SplashActivity.class);
            }
        });

        managerId = ((MyApplication) getApplication()).getManagerId();

        back = (ImageView) findViewById(R.id.header_back);
        title = (TextView) findViewById(R.id.header_title);
        title.setText("个人信息");

        enforce_head_image = (RoundedImageView) findViewById(R.id.enforce_head_image);
        enforce_name = (TextView) findViewById(R.id.enforce_name);
        enforce_account = (TextView) findViewById(R.id.enforce_account);
        enforce_phone = (TextView) findViewById(R.id.enforce_phone);
        enforce_code_ll = (RelativeLayout) findViewById(R.id.enforce_code_ll);
        enforce_password = (RelativeLayout) findViewById(R.id.enforce_password);
        enforce_organization = (TextView) findViewById(R.id.enforce_organization);

        back.setOnClickListener(this);
        enforce_code_ll.setOnClickListener(this);
        enforce_password.setOnClickListener(this);
        enforce_head_image.setOnClickListener(this);
    }

    /**
     * Asks lawMyInfo for this manager's profile; the reply's JSON fields imgPath, name, agency,
     * username, phone and idCard fill the views and idCard.
     */
    public void setData() {
        WebserviceImpl impl = new WebserviceImpl();
        impl.lawMyInfo(managerId, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                // The same fallback icon is used while loading, on failure and for an empty URL;
                // images are cached in memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.mipmap.fail_icon)
                        .showImageForEmptyUri(R.mipmap.fail_icon)
                        .showImageOnLoading(R.mipmap.fail_icon)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(jsonObject.getString("imgPath"),
                        enforce_head_image, options);
                enforce_name.setText(jsonObject.getString("name"));
                enforce_organization.setText(jsonObject.getString("agency"));
                enforce_account.setText(jsonObject.getString("username"));
                enforce_phone.setText(jsonObject.getString("phone"));
                idCard = jsonObject.getString("idCard");
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                exit();
                break;
            case R.id.enforce_head_image:
                // Config.isUpHead gates the avatar chooser; when it is false, tapping the avatar
                // does nothing.
                if (Config.isUpHead) {
                    popupWindow.showAtLocation(enforce_head_image, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.enforce_code_ll:
                Intent intent_zxing = new Intent(this, MyCodeActivity.class);
                // Carries whatever idCard holds now, which is null if setData has not replied yet.
                intent_zxing.putExtra("idCard", idCard);
                goToOtherClass(intent_zxing);
                break;
            case R.id.enforce_password:
                Intent intent = new Intent(this, ChangePassWordActivity.class);
                // type 2 is the value this screen sends to ChangePassWordActivity.
                intent.putExtra("type", 2);
                goToOtherClass(intent);
                break;
        }
    }
}
