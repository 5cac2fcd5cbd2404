/*
 * Shows the signed-in guide's profile and lets them change their avatar. init binds the views and
 * reads manageId from the application, and it must run before setData, which fetches the profile
 * for that id and fills the views. Row clicks open the code, password, complaint and enforcement
 * screens. An avatar tap can open a popup that offers the camera or the gallery. Either result
 * reaches onActivityResult, which uploads the image with upImg, and upImg passes the returned
 * fileUrl to upHeadImg. On success, upHeadImg calls setData again. progressDialog is shown before
 * the upload and dismissed when the upload fails or when the avatar update finishes.
 */
package com.branezo.tourist.ui.guide;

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

public class MineMsgActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;

    private RelativeLayout my_complained, my_enforce;
    private RoundedImageView my_head_image;
    private TextView my_name, my_sex, my_company, my_account, my_phone, textview_complained, textview_enforce;
    private RelativeLayout my_code_ll, my_password;
    private String manageId;

    /**
     * Overwritten in onCreate by the "idCard" extra, which is null when the extra is absent. Here
     * it is only forwarded to MyCodeActivity.
     */
    private String idCard = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        idCard = getIntent().getStringExtra("idCard");
        // init has to come first, because setData uses manageId and the view fields that init
        // assigns.
        init();
        setData();
    }


    private void init() {
        progressDialog = new ProgressDialog(this);
        // firstListener and secondListener are field initializers, so they already exist when
        // onCreate runs and the popup gets non-null listeners.
        popupWindow = new ChoicePopupWindow(this, firstListener, secondListener);
        findViewById(R.id.textview_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out clears the stored guide id, closes this screen and then opens
                // SplashActivity.
                SharedPreferencesUtil.setParameter("guide_managerId", "");
                finish();
                goToOtherClass(SplashActivity.class);
            }
        });
        // This id is used for the profile request in setData and for the avatar update in
        // upHeadImg.
        manageId = ((MyApplication) getApplication()).getManagerId();
        back = (ImageView) findViewById(R.id.header_back);
        title = (TextView) findViewById(R.id.header_title);
        title.setText("个人信息");

        my_head_image = (RoundedImageView) findViewById(R.id.my_head_image);
        my_name = (TextView) findViewById(R.id.my_name);
        my_sex = (TextView) findViewById(R.id.my_sex);
        my_company = (TextView) findViewById(R.id.my_company);
        my_account = (TextView) findViewById(R.id.my_account);
        my_phone = (TextView) findViewById(R.id.my_phone);
        my_code_ll = (RelativeLayout) findViewById(R.id.my_code_ll);
        my_password = (RelativeLayout) findViewById(R.id.my_password);

        my_complained = (RelativeLayout) findViewById(R.id.my_complained);
        my_enforce = (RelativeLayout) findViewById(R.id.my_enforce);
        textview_complained = (TextView) findViewById(R.id.textview_complained);
        textview_enforce = (TextView) findViewById(R.id.textview_enforce);
        back.setOnClickListener(this);
        my_code_ll.setOnClickListener(this);
        my_password.setOnClickListener(this);
        my_complained.setOnClickListener(this);
        my_enforce.setOnClickListener(this);
        my_head_image.setOnClickListener(this);

        if (Config.isSearch) {//隐藏用户账号一栏
            ((RelativeLayout) findViewById(R.id.rl_mine_acount)).setVisibility(View.GONE);
        }
    }

    public void setData() {
        WebserviceImpl webservice = new WebserviceImpl();
        // The request is asynchronous, and the views are only filled in onResult. Nothing is done
        // on error, so the fields keep their layout defaults.
        webservice.guideInfo(manageId, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                // getString returns null for a missing key, and TextView shows null as empty text,
                // so absent fields leave blank rows.
                JSONObject jsonObject = JSONObject.parseObject(result);
                // The same fail icon is used while loading, for an empty URI and on failure, so
                // the avatar never appears blank.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.mipmap.fail_icon)
                        .showImageForEmptyUri(R.mipmap.fail_icon)
                        .showImageOnLoading(R.mipmap.fail_icon)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(jsonObject.getString("photo"), my_head_image, options);
                my_name.setText(jsonObject.getString("name"));
                my_company.setText(jsonObject.getString("travelName"));
                my_sex.setText(jsonObject.getString("gender"));
                my_account.setText(jsonObject.getString("username"));
                my_phone.setText(jsonObject.getString("phone"));
                // The report and points values fill the texts on the complaint and enforcement
                // rows that open the matching screens.
                textview_complained.setText(jsonObject.getString("report"));
                textview_enforce.setText(jsonObject.getString("points"));
            }


            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                exit();
                break;

            case R.id.my_head_image:
                // When Config.isUpHead is false, an avatar tap does nothing.
                if (Config.isUpHead) {
                    popupWindow.showAtLocation(my_head_image, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;


            case R.id.my_code_ll:
                Intent intent_zxing = new Intent(this, MyCodeActivity.class);
                // MyCodeActivity builds its image URL from this value.
                intent_zxing.putExtra("idCard", idCard);
                goToOtherClass(intent_zxing);
                break;

            case R.id.my_password:
                Intent intent = new Intent(this, ChangePassWordActivity.class);
                // The password screen is opened in its TYPE_TOURIST mode.
                intent.putExtra("type", ChangePassWordActivity.TYPE_TOURIST);
                goToOtherClass(intent);
                break;

            case R.id.my_complained:
                goToOtherClass(Activity_guideComplained.class);
                break;

            case R.id.my_enforce:
                goToOtherClass(Activity_guideEnforce.class);
                break;

            default:
                break;
        }
    }

    //---------------------相机 ------------------
    private ChoicePopupWindow popupWindow;
    /**
     * The popup's first option takes a new photo with the camera.
     */
    private View.OnClickListener firstListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCamera();
        }
    };

    /**
     * 第二个选择
     */
    private ArrayList<HashMap<String, String>> allListPic = new ArrayList<>();
    /**
     * The popup's second option picks from the gallery. Nothing in this class adds to allListPic,
     * so the limit works out to 1 - 0 = 1 picture.
     */
    private View.OnClickListener secondListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            choicePicture(1 - allListPic.size(), MODE_MULTI);
        }
    };

    /**
     * 调用相机获取图片
     */
    private void showCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle the capture intent, and in that case
        // only a toast is shown.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // The file name carries the current millisecond time, so each capture gets its own
            // temp name. mTmpFile keeps it for onActivityResult, because the camera writes to this
            // path rather than returning the image in data.
            mTmpFile = new File(Environment.getExternalStorageDirectory() + "/DaQI/Img",
                    "temp" + System.currentTimeMillis() + ".jpg");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(cameraIntent, ActivityRestCode.REQUEST_CAMERA);
        } else {
            ToastUtils.showLongToast(R.string.msg_no_camera);
        }
        // The popup is dismissed in both branches.
        popupWindow.dismiss();
    }

    /***
     * 选择图片
     */
    private void choicePicture(int num, int model) {
        popupWindow.dismiss();
        Intent intent = new Intent(MineMsgActivity.this, MultiImageSelectorActivity.class);
        // The selector is told to hide its own camera tile, to allow at most num picks and to use
        // the given count mode.
        intent.putExtra("show_camera", false);
        intent.putExtra("max_select_count", num);
        intent.putExtra("select_count_mode", model);
        startActivityForResult(intent, ActivityRestCode.REQUEST_IMAGE);
    }

    private File mTmpFile;
    /**
     * Passed as select_count_mode when the gallery is opened.
     */
    public static final int MODE_MULTI = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a camera result, the image is read from mTmpFile and the returned intent is ignored.
        if (requestCode == ActivityRestCode.REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                LogUtil.e("调用相机返回" + mTmpFile.getAbsolutePath());
                File file = UpFileUtils.getFileformpathandsave(mTmpFile.getAbsolutePath());
                upImg(file);
            }
        } else if (requestCode == ActivityRestCode.REQUEST_IMAGE) {

            if (resultCode == RESULT_OK) {
                LogUtil.e("直接选择图片返回" + data.getStringArrayListExtra("select_result"));
                // Only the first selected path is used, which matches the limit of one pick.
                File file = UpFileUtils.getFileformpathandsave(data.getStringArrayListExtra("select_result").get(0));
                upImg(file);
            }
        } else if (requestCode == ActivityRestCode.REQUEST_LOCATION) {
            // A location result is accepted but has no effect here.
            if (resultCode == RESULT_OK) {
            }
        }
    }

    /**
     * Shown in upImg and dismissed either in upImg's onFail or in upHeadImg's onFinish.
     */
    public ProgressDialog progressDialog;

    private void upImg(File file) {
        progressDialog.show();
        RequestHtmlData.upImg(file, new RequestHtmlData.OnDataBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The fileUrl from the upload response becomes the new avatar path. A parse
                    // failure is caught and printed, so no update request is sent.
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
                // The upload failed and no second request follows, so the dialog is closed here.
                progressDialog.dismiss();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void upHeadImg(String path) {
        // This links the uploaded file URL to the guide's manager id.
        RequestHtmlData.upHeadImgGuide(manageId, path, new RequestHtmlData.OnDataBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.e(response);
                try {
                    // Only a status of "success" counts. setData then reloads the profile so the
                    // new avatar shows. A missing status throws, which is caught below, and no
                    // toast appears.
                    if (JSONObject.parseObject(response).getString("status").equals("success")) {
                        ToastUtils.showLongToast("头像修改成功");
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
                LogUtil.e("上报出错");
            }

            @Override
            public void onFinish() {
                // This closes the dialog that upImg opened, whether the update succeeded or
                // failed.
                progressDialog.dismiss();

            }
        });
    }
}
