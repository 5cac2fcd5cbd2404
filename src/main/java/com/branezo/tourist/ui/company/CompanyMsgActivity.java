/*
 * Company profile screen. It shows the head image from the "imageUrl" extra and loads name,
 * account, contact, phone and position through myInfo. Tapping the head image, when
 * Config.isUpHead allows it, opens a popup offering the camera or the gallery. The chosen file
 * passes through UpFileUtils, is uploaded by upImg, and the returned fileUrl is then saved as the
 * head image by upHeadImg. On success, setData reloads the screen. Logging out clears the stored
 * company ids and opens SplashActivity. The password row opens ChangePassWordActivity in
 * TYPE_COMPANY mode.
 */
package com.branezo.tourist.ui.company;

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
 * 个人中心
 */
public class CompanyMsgActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private RoundedImageView company_head_image;
    private TextView company_name;
    private TextView company_account;
    private TextView company_linkMan;
    private TextView company_phone;
    private RelativeLayout company_code_ll;
    private RelativeLayout company_password;
    private String managerId;
    private String type;
    //dialog
    public ProgressDialog progressDialog;
    /**
     * Built in init with firstListener (camera) and secondListener (gallery) as its two choices.
     */
    private ChoicePopupWindow popupWindow;
    //获取图片的集合
    private ArrayList<HashMap<String, String>> allListPic = new ArrayList<>();
    // 定位
    private TextView company_mine_location;
    // 头像地址
    private String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_msg);
        imageUrl = getIntent().getStringExtra("imageUrl");
        init();
        setData();
    }

    //统一弹出的框按钮相应的监听
    private android.view.View.OnClickListener firstListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCamera();
        }
    };
    private android.view.View.OnClickListener secondListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // allListPic is never added to in this class, so maxNum is 1 - 0 = 1 and only one
            // image can be picked.
            choicePicture(1 - allListPic.size(), MODE_MULTI);
        }
    };


    /**
     * 照相机取到的图片文件
     */
    private File mTmpFile;


    /**
     * 直接调用系统相机
     */
    private void showCamera() {
        // resolveActivity checks that some app can take the capture intent before launching it.
        // Otherwise a no-camera toast is shown.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有相机应用
        if (intent.resolveActivity(getPackageManager()) != null) {
            // 创建临时图片保存路径
            mTmpFile = new File(Environment.getExternalStorageDirectory() + "/DaQI/Img", "temp" + System.currentTimeMillis() + ".jpg");
            // 指定照相机输出路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            // 开启一个带有返回值的Activity，请求码为REQUEST_CAMERA
            startActivityForResult(intent, ActivityRestCode.REQUEST_CAMERA);
        } else {
            ToastUtils.showLongToast(R.string.msg_no_camera);
        }
        // The popup is dismissed whether or not a camera was found.
        popupWindow.dismiss();
    }

    /**
     * 直接选择图片
     */
    public static final int MODE_MULTI = 1;

    /**
     * The extra keys are ones MultiImageSelectorActivity reads. show_camera is false because the
     * popup already offers the camera separately.
     */
    private void choicePicture(int maxNum, int mode) {
        popupWindow.dismiss();
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", false);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", maxNum);
        // 选择模式
        intent.putExtra("select_count_mode", mode);
        startActivityForResult(intent, ActivityRestCode.REQUEST_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code. Only RESULT_OK continues, so a cancelled capture or
        // pick does nothing.
        if (requestCode == ActivityRestCode.REQUEST_CAMERA) {
            // 相机
            if (resultCode == RESULT_OK) {
                LogUtil.e("调用相机返回" + mTmpFile.getAbsolutePath());
                File compFile = UpFileUtils.getFileformpathandsave(mTmpFile.getAbsolutePath());
                upImg(compFile);
            }
        } else if (requestCode == ActivityRestCode.REQUEST_IMAGE) {
            // 系统相册
            if (resultCode == RESULT_OK) {
                LogUtil.e("直接选择图片返回" + data.getStringArrayListExtra("select_result"));
                // Only the first selected path is used, matching the limit of one.
                File compFile = UpFileUtils.getFileformpathandsave(data.getStringArrayListExtra("select_result").get(0));
                upImg(compFile);
            }
        } else if (requestCode == ActivityRestCode.REQUEST_LOCATION && resultCode == RESULT_OK) {
            // 定位
        }
    }

    /**
     * 上传图片
     */
    private void upImg(File compFile) {
        // The dialog opened here is closed by this onFail, or later by upHeadImg's onFinish once
        // the second request ends.
        progressDialog.show();
        RequestHtmlData.upImg(compFile, new RequestHtmlData.OnDataBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // The upload reply's "fileUrl" is the stored path, and it is passed to the
                    // second request that attaches it to the account.
                    String headImgPath = jsonObject.getString("fileUrl");
                    upHeadImg(headImgPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.e("图片上传-->" + result);
            }

            @Override
            public void onFail() {
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void upHeadImg(String headImgPath) {
        // Sends the account's managerId and type with the new image path.
        RequestHtmlData.upHeadImgCompany(managerId, type, headImgPath, new RequestHtmlData.OnDataBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    String status = jsonObject.getString("status");
                    // Only a "success" status reloads the profile through setData. Any other
                    // status gives a failure toast.
                    if (status.equals("success")) {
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
            public void onFail() {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Closes the dialog that upImg opened, ending the two-step upload.
                progressDialog.dismiss();
            }
        });
    }

    private void init() {
        // 创建一个Dialog
        progressDialog = new ProgressDialog(this);
        popupWindow = new ChoicePopupWindow(this, firstListener, secondListener);
        findViewById(R.id.textview_exit).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Storing empty strings for both keys signs the company out. Then this screen
                // closes and the splash screen opens.
                SharedPreferencesUtil.setParameter("company_managerId", "");
                SharedPreferencesUtil.setParameter("company_type", "");
                CompanyMsgActivity.this.finish();
                goToOtherClass(SplashActivity.class);

            }
        });
        company_mine_location = (TextView) findViewById(R.id.company_mine_location);
        // Both ids come from MyApplication and are used by setData and the head-image update.
        managerId = ((MyApplication) getApplication()).getManagerId();
        type = ((MyApplication) getApplication()).getType();
        back = (ImageView) findViewById(R.id.header_back);
        title = (TextView) findViewById(R.id.header_title);
        title.setText("个人信息");
        company_head_image = (RoundedImageView) findViewById(R.id.company_head_image);
        company_name = (TextView) findViewById(R.id.company_name);
        company_account = (TextView) findViewById(R.id.company_account);
        company_phone = (TextView) findViewById(R.id.company_phone);
        company_code_ll = (RelativeLayout) findViewById(R.id.company_code_ll);
        company_linkMan = (TextView) findViewById(R.id.company_linkMan);
        company_password = (RelativeLayout) findViewById(R.id.company_password);
        back.setOnClickListener(this);
        company_code_ll.setOnClickListener(this);
        company_password.setOnClickListener(this);
        company_head_image.setOnClickListener(this);

    }

    /**
     * Loads the head image first, then fetches the text fields asynchronously. It is called from
     * onCreate and again after a head image update succeeds.
     */
    public void setData() {
        // 异步加载
        ImageLoader imageLoader = ImageLoader.getInstance();
        // fail_icon is shown while loading, for an empty URI and on failure. Images are cached in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.fail_icon)
                .showImageForEmptyUri(R.mipmap.fail_icon)
                .showImageOnFail(R.mipmap.fail_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        imageLoader.displayImage(imageUrl, company_head_image, options);

        WebserviceImpl webserviceImpl = new WebserviceImpl();
        webserviceImpl.myInfo(type, managerId, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                company_name.setText(jsonObject.getString("name"));
                company_account.setText(jsonObject.getString("username"));
                company_linkMan.setText(jsonObject.getString("linkName"));
                company_phone.setText(jsonObject.getString("phone"));
                // Built as "N" + latitude + ",S" + longitude. For example, latitude 30.5 and
                // longitude 114.3 give "N30.5,S114.3".
                company_mine_location.setText("N" + jsonObject.getString("latitude") + ",S" + jsonObject.getString("longitude"));
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.header_back:
                exit();
                break;
            case R.id.company_head_image:
                // The head-image popup opens only when Config.isUpHead is true. Otherwise the tap
                // does nothing.
                if (Config.isUpHead) {
                    popupWindow.showAtLocation(company_head_image, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.company_code_ll:
                goToOtherClass(MyCodeActivity.class);
                break;
            case R.id.company_password:
                // Uses CompanyChangePassWordActivity's TYPE_COMPANY constant as the "type" extra
                // for ChangePassWordActivity.
                intent = new Intent(this, ChangePassWordActivity.class);
                intent.putExtra("type", CompanyChangePassWordActivity.TYPE_COMPANY);
                goToOtherClass(intent);
                break;
        }
    }


}
