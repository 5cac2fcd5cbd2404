/*
 * Builds and sends a daily report for one item. Details passed in the launching Intent are shown,
 * and the user picks a normal or abnormal state, types a note and attaches pictures in a grid that
 * allows at most five entries. The grid's backing list `allListPic` is shared by the adapter, the
 * click handlers and the upload code. A trailing placeholder entry in it marks the "add picture"
 * cell. On submit, each picture is uploaded separately and the returned URLs collect in
 * `pathList`. Once the last expected answer arrives, `sendException` posts the report with the
 * URLs joined by commas; with no pictures it posts at once.
 */
package com.branezo.tourist.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.ActivityRestCode;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.ChoicePopupWindow;
import com.branezo.tourist.view.MyGridView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Call;

public class Activity_GuideReport extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,View.OnClickListener{
    /**
     * Passed as `select_count_mode` to the image selector in `choicePicture`.
     */
    public static final int MODE_MULTI = 1;
    private Button button_report_update;
    private TextView details_name,details_receive_state,details_time,details_day,details_team_state,exception_team;
    private ImageView details_warn;
    private String name,receive_state,day,time,routeState,managerId,itemId,type;
    private EditText exception_et;
    private MyGridView exception_gridView;
    private File mTmpFile;
    /**
     * Sentinel stored under `itemImage` to mark the add cell; every check compares with equals,
     * and the view binder draws the add icon for it instead of loading a file.
     */
    private String defult = "drawable//2130903071";
    /**
     * Each map holds the single key `itemImage` with either an absolute local file path or the
     * sentinel. The same list instance backs the adapter, so it is mutated in place and then
     * refreshed.
     */
    private ArrayList<HashMap<String,String>> allListPic = new ArrayList<HashMap<String, String>>();	//用来装载gridview加载图片的List，展示给用户看
    private ArrayList<String> imgList = new ArrayList<String>();	//用来选择或拍照后返回的image地址List
    /**
     * Filled in the order upload responses arrive, which need not match the grid order.
     */
    private ArrayList<String> pathList = new ArrayList<String>();	//用来装载imgList上传图片成功后的服务器的List，请求接口用的
    private SimpleAdapter simpleAdapter;
    private ChoicePopupWindow popupWindow;
    private View myView;
    private TextView report_normal,report_notnormal;
    /**
     * Sent to the server as the report state; the two toggle labels in `onClick` switch it.
     */
    private String mattersType = "正常";
    private boolean isWarn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidereport);
        // `initView` must run first: `initGridView` needs the grid view and `setData` needs the
        // text views it looks up.
        initView();
        initGridView(imgList);
        setData();
    }

    public void setData(){
        routeState = getIntent().getStringExtra("routeState");
        name = getIntent().getStringExtra("name");
        receive_state = getIntent().getStringExtra("receive_state");
        day = getIntent().getStringExtra("day");
        time = getIntent().getStringExtra("time");
        details_name.setText(name);
        details_receive_state.setText(receive_state);
        details_time.setText(time);
        details_day.setText(day);
        details_team_state.setText(routeState);
        // Stamps the time the screen opened. `sendException` later sends this label's text as the
        // report time.
        exception_team.setText(StringUtils.getCurrentTime());
        managerId = getIntent().getStringExtra("managerId");
        itemId = getIntent().getStringExtra("itemId");
        type = getIntent().getStringExtra("type");
        // A missing `iswarn` extra counts as false, which hides the warning icon.
        isWarn = getIntent().getBooleanExtra("iswarn", false);
        if(isWarn){
            details_warn.setVisibility(View.VISIBLE);
        }else{
            details_warn.setVisibility(View.GONE);
        }
    }

    public void initView()
    {
        details_warn = (ImageView) findViewById(R.id.details_warn);
        exception_et = (EditText) findViewById(R.id.exception_et);
        button_report_update = (Button) findViewById(R.id.button_report_update);
        button_report_update.setOnClickListener(this);
        details_name = (TextView) findViewById(R.id.details_name);
        details_receive_state = (TextView) findViewById(R.id.details_receive_state);
        details_time = (TextView) findViewById(R.id.details_time);
        details_day = (TextView) findViewById(R.id.details_day);
        details_team_state = (TextView) findViewById(R.id.details_team_state);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.header_title)).setText("日情上报");
        myView = findViewById(R.id.myView);
        exception_team = (TextView) findViewById(R.id.exception_team);

        exception_gridView = (MyGridView) findViewById(R.id.exception_gridView);
        exception_gridView.setOnItemClickListener(this);
        exception_gridView.setOnItemLongClickListener(this);
        // The first listener opens the camera and the second opens the picture selector. `myView`
        // is shown when the popup opens in `onItemClick` and hidden again on dismiss.
        popupWindow = new ChoicePopupWindow(this,firstListener,secondListener);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                myView.setVisibility(View.GONE);
            }
        });
        report_normal = (TextView) findViewById(R.id.report_normal);
        report_notnormal = (TextView) findViewById(R.id.report_notnormal);
        report_normal.setOnClickListener(this);
        report_notnormal.setOnClickListener(this);
    }

    // 设置gridview相关配置及绑定
    private void initGridView(ArrayList<String> imgList){
        // An empty list only appends the add cell. `onCreate` calls it this way, so the grid
        // starts with that single cell.
        if(imgList.size() == 0){
            HashMap<String,String> addBtnMap = new HashMap<String, String>();
            addBtnMap.put("itemImage", defult);
            allListPic.add(addBtnMap);
        }else{
            // The placeholder is taken out before new pictures are appended, so the pictures land
            // ahead of it and the add cell can be re-added at the end.
            Iterator<HashMap<String,String>> iterator = allListPic.iterator();
            while(iterator.hasNext()){		//删除defult图片
                Map<String,String> itemMap = iterator.next();
                if(itemMap.get("itemImage").equals(defult)){
                    iterator.remove();
                }
            }
            for(int i = 0; i < imgList.size(); i++){		//添加图片到平台加载图片的List
                HashMap<String,String> hashMap = new HashMap<String, String>();
                hashMap.put("itemImage", imgList.get(i));
                allListPic.add(hashMap);
            }
            // The field now points at the passed list, for example the selector's result, which
            // the next camera result clears and reuses.
            this.imgList = imgList;
            // With 3 pictures the size is 3, so the add cell is appended, giving 4 entries. With 5
            // pictures no add cell is shown, so the grid is full.
            if(allListPic.size() < 5)		//少于五张就加上添加图标
            {
                HashMap<String,String> addBtnMap = new HashMap<String, String>();
                addBtnMap.put("itemImage", defult);
                allListPic.add(addBtnMap);
            }
        }

        setSimpleAdapter(allListPic);
    }




    /**
     * The first call builds the adapter over the shared `allListPic` instance. Later calls only
     * notify it of changes, then re-set the binder and adapter.
     */
    private void setSimpleAdapter(ArrayList<HashMap<String, String>> allListPic) {
        // 构造适配器
        if(simpleAdapter == null){
            simpleAdapter = new SimpleAdapter(this, allListPic, R.layout.rounded_imageview_layout,
                    new String[] { "itemImage" }, new int[] { R.id.rounded_item_image });
        }else{
            simpleAdapter.notifyDataSetChanged();
        }

        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Returning false for any other view or value lets `SimpleAdapter` fall back to
                // its default binding.
                if((view instanceof RoundedImageView) && (data instanceof String)){
                    RoundedImageView iv = (RoundedImageView) view;
                    String s = (String) data;
                    if(s.equals(defult)){
                        iv.setImageResource(R.mipmap.defult_add);
                        return true;
                    }else{
                        String imageUri = "file://" + s;
                        ImageLoader.getInstance().displayImage(imageUri, iv);	//加载本地图片
                        return true;
                    }
                }else{
                    return false;
                }

            }
        });

        // 配置适配器
        exception_gridView.setAdapter(simpleAdapter);
    }

    /**
     * 上传图片
     */
    public void uploadImage() {
        // Cleared so URLs from an earlier submit are not counted or sent again.
        pathList.clear();

        for (int i = 0; i < allListPic.size(); i++) {
            index = i;
            // The placeholder is skipped. One request starts per picture, all without waiting for
            // each other.
            if(!allListPic.get(i).get("itemImage").equals(defult)) {
                OkHttpUtils.post()
                        .addFile("Filedata", "tourist11.jpg", new File(allListPic.get(i).get("itemImage")))
                        .url(System.getProperty("tourist.fileurl", "http://files.upload.example/upload "))
                        .addParams("path", "androidtourist")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                // On failure only the dialog closes. `pathList` then stays short
                                // for this round, so the report is not sent.
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onResponse(String response) {
                                LogUtil.e(response);
                                try {
                                    JSONObject jsonObject = JSONObject.parseObject(response);
                                    pathList.add(jsonObject.getString("fileUrl"));
                                    // The expected count is the grid size minus one when the last
                                    // entry is the add cell. With 3 pictures plus the add cell (4
                                    // entries), the third URL triggers the send. With 5 pictures
                                    // and no add cell, the fifth does.
                                    if (pathList.size() == allListPic.size() - (allListPic.get(allListPic.size() - 1).get("itemImage").equals(defult) ? 1 : 0)) {
                                        LogUtil.e("----------分------------执行");
                                        sendException(); // 提交信息
                                        progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    private int index = 0;
    /**
     * Joins URLs with commas: [a, b, c] becomes "a,b,c", and an empty list gives "". The request
     * also sends `managerId`, `itemId` and `type` from the Intent, the chosen state, the note and
     * the time label.
     */
    public void sendException(){
        // 提交上报信息，图片地址用逗号拼接
        String image = "";
        for (int i = 0; i < pathList.size(); i++) {
            image += pathList.get(i);
            if(i!=pathList.size()-1){
                image+=",";
            }
        }
        WebserviceImpl impl = new WebserviceImpl();
        impl.guideReportMatters(managerId, itemId, type, mattersType, exception_et.getText().toString(),image,exception_team.getText().toString(), new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                JSONObject jsonObject = JSONObject.parseObject(result);
                Toast.makeText(Activity_GuideReport.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                // The screen closes only on `success`; otherwise it stays open after the message
                // so the user can submit again.
                if (jsonObject.getString("status").equals("success")) {
                    exit();
                }
            }

            @Override
            public void onError(Call error, Exception e) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the add cell opens the chooser; taps on pictures do nothing.
        if(allListPic.get(position).get("itemImage").equals(defult)){
            popupWindow.showAtLocation(exception_team, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            myView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press on a picture removes it; the add cell ignores long presses.
        if(!allListPic.get(position).get("itemImage").equals(defult)){
            if(allListPic.size() >= 5){
                // A full grid (a picture at index 4, no add cell) first gets the add cell appended
                // so a free slot reappears. For 5 pictures with index 2 removed: 6 entries become
                // 4 pictures plus the add cell.
                if(!allListPic.get(4).get("itemImage").equals(defult)){
                    HashMap<String, String> addBtnMap = new HashMap<String, String>();
                    addBtnMap.put("itemImage", defult);
                    allListPic.add(addBtnMap);
                }
            }

            allListPic.remove(position);

            setSimpleAdapter(allListPic);
        }

        return false;
    }

    /**
     * 打开摄像头
     */
    private void showCamera()
    {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checks that some app can handle the capture Intent; otherwise a toast is shown instead.
        if(openCameraIntent.resolveActivity(getPackageManager()) != null)
        {
            // Kept in a field because `onActivityResult` reads this path when the camera returns.
            mTmpFile = new File(Environment.getExternalStorageDirectory() + "/DaQI/Img", "temp" + System.currentTimeMillis() + ".jpg");
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(openCameraIntent, ActivityRestCode.REQUEST_CAMERA);
        }else
        {
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
        // Dismissed whether or not the camera started.
        popupWindow.dismiss();
    }

    /**
     * 选择已拍摄图片
     */
    private void choicePicture(int num, int model)
    {
        popupWindow.dismiss();
        Intent intent = new Intent(this,MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false); // 是否显示调用相机拍照
        intent.putExtra("max_select_count", num); // 最大可选择图片数量
        intent.putExtra("select_count_mode", model); // 选择模式
        startActivityForResult(intent, ActivityRestCode.REQUEST_IMAGE);
    }

    private View.OnClickListener firstListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCamera();
        }
    };

    private View.OnClickListener secondListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The grid size includes the add cell. With 1 picture plus the add cell (2 entries),
            // up to 3 can be picked, giving 4 pictures plus the add cell.
            choicePicture(5 - allListPic.size() , MODE_MULTI);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ActivityRestCode.REQUEST_CAMERA)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                LogUtil.i("调用相机返回" + mTmpFile.getAbsolutePath());
                // `imgList` is cleared so `initGridView` appends only the new photo; earlier
                // pictures are already in `allListPic`.
                imgList.clear();
                imgList.add(mTmpFile.getAbsolutePath());
                initGridView(imgList);
            }
        }else if(requestCode == ActivityRestCode.REQUEST_IMAGE)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                LogUtil.i("直接选择图片返回" + data.getStringArrayListExtra("select_result"));
                // The selector returns the chosen paths under `select_result`.
                initGridView(data.getStringArrayListExtra("select_result"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.report_normal:
                // Each toggle swaps the two labels' backgrounds and text colours and sets the
                // matching state string.
                report_normal.setBackgroundResource(R.drawable.report_state_bg);
                report_notnormal.setBackgroundResource(R.drawable.report_state_bg_normal);
                report_normal.setTextColor(getResources().getColor(R.color.white));
                report_notnormal.setTextColor(getResources().getColor(R.color.dodgerblue));
                mattersType = "正常";
                break;
            case R.id.report_notnormal:
                report_normal.setBackgroundResource(R.drawable.report_state_bg_normal);
                report_notnormal.setBackgroundResource(R.drawable.report_state_bg);
                report_normal.setTextColor(getResources().getColor(R.color.dodgerblue));
                report_notnormal.setTextColor(getResources().getColor(R.color.white));
                mattersType = "不正常";
                break;
            case R.id.button_report_update:
                progressDialog.show();
                // One entry can only be the lone add cell, because any picture comes with the add
                // cell or with other pictures, so this means no pictures.
                if (allListPic.size() > 1) {
                    uploadImage(); // 先上传图片再提交信息
                } else {
                    // 如果图片为一张默认图片则直接提交信息
                    sendException(); // 提交信息
                }
                break;
        }
    }


}
