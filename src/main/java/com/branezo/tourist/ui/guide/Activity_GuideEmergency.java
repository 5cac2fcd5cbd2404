/*
 * Lets a guide report an emergency: pick one or more event types, describe the event, choose a
 * location, confirm a phone number, attach up to four photos, then submit. onCreate builds the
 * views, seeds the photo grid with a single add tile and calls setData, which loads the event
 * types and the manager's name and phone from the server. Photos live in allListPic, one map per
 * tile keyed "itemImage", and the defult string marks the add tile. On submit, onClick validates
 * the input, and a background thread runs uploadImage, which uploads each photo and then calls
 * sendException to post the report with the returned paths.
 */
package com.branezo.tourist.ui.guide;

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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.GuideEmergencyEventAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.ActivityRestCode;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.util.dialog.ShowToast;
import com.branezo.tourist.view.ChoicePopupWindow;
import com.branezo.tourist.view.MyGridView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Call;

/**
 * 导游应急事件上报
 */
public class Activity_GuideEmergency extends BaseActivity implements AdapterView.OnItemLongClickListener, View.OnClickListener {
    /**
     * Sentinel value for the add tile in allListPic. It is compared with equals throughout and
     * never loaded as a file.
     */
    private String defult = "drawable//2130903071";
    private MyGridView exception_gridView;
    /**
     * Backing list of the photo grid; the SimpleAdapter built in setSimpleAdapter holds this same
     * list, so edits here show after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> allListPic = new ArrayList<HashMap<String, String>>();
    private View myView;
    private GuideEmergencyEventAdapter adapter;
    private ChoicePopupWindow popupWindow;
    private TextView event_people_value;
    private EditText event_phone_value_et;
    private EditText exception_et;
    private SimpleAdapter simpleAdapter;
    private MyGridView emergency_grid_event;
    public static final int MODE_MULTI = 1;
    // 照相机拍照得到的图片
    private File mTmpFile;
    private ArrayList<String> imgList = new ArrayList<String>();
    private Button button_emergency_update;
    // 事件类型
    private ArrayList<Boolean> textviewStates = new ArrayList<Boolean>();

    /**
     * Parallel to textviewStates: index i holds the display name and the server key of event type
     * i, and all three lists are rebuilt together in setData.
     */
    private ArrayList<String> textviewTexts = new ArrayList<String>();
    private ArrayList<String> textviewNum = new ArrayList<String>();

    private TextView event_time_value;
    private TextView event_place_value;
    private ArrayList<String> pathList = new ArrayList<String>();
    private String name = "";
    private String location = "";
    private String people = "";
    private String phone = "";
    private String eventEdit = "";
    private String eventTime = "";
    private String mattersType = "";
    private String managerId;
    private String itemId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideemergency);
        // Reset here and filled from the server's managerName; it is sent as the reporting person.
        people="";
        initView();
        initGridView(imgList);
        setData();

    }

    // 初始化界面
    public void initView() {
        event_people_value = (TextView) findViewById(R.id.event_people_value);
        event_phone_value_et = (EditText) findViewById(R.id.event_phone_value_et);
        exception_et = (EditText) findViewById(R.id.exception_et);

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("应急事件上报");
        button_emergency_update = (Button) findViewById(R.id.button_emergency_update);
        button_emergency_update.setOnClickListener(this);

        // 设置事件
        event_time_value = (TextView) findViewById(R.id.event_time_value);
        event_place_value = (TextView) findViewById(R.id.event_place_value);
        relativelayout_location = (LinearLayout) findViewById(R.id.relativelayout_location);
        relativelayout_location.setOnClickListener(this);
        myView = findViewById(R.id.myView);
        exception_gridView = (MyGridView) findViewById(R.id.exception_gridView);
        exception_gridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Only the add tile opens the camera/album chooser; tapping an existing
                        // photo does nothing.
                        if (allListPic.get(position).get("itemImage")
                                .equals(defult)) {
                            popupWindow.showAtLocation(exception_gridView,
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            myView.setVisibility(View.VISIBLE);

                        }
                    }
                });
        exception_gridView.setOnItemLongClickListener(this);
        popupWindow = new ChoicePopupWindow(this, firstListener,
                secondListener);
        // myView is shown when the chooser opens and hidden again on any dismissal, including the
        // explicit dismiss calls in showCamera and choicePicture.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                myView.setVisibility(View.GONE);
            }
        });
        emergency_grid_event = (MyGridView) findViewById(R.id.emergency_grid_event);
        // 初始化事件类型
        adapter = new GuideEmergencyEventAdapter(this);
        emergency_grid_event.setAdapter(adapter);
        emergency_grid_event.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the selection of the tapped type in place. Removing and reinserting at the
                // same index keeps the list order and length unchanged.
                boolean state = !textviewStates.get(position);
                textviewStates.remove(position);
                textviewStates.add(position, state);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds the grid from newly picked paths. Any add tile is removed first, the paths are
     * appended, and one add tile is put back only while fewer than four tiles exist. For example,
     * one photo plus two new ones gives three photos and an add tile, while four photos leave no
     * add tile.
     */
    private void initGridView(ArrayList<String> imgList) {
        if (imgList.size() == 0) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("itemImage", defult);
            allListPic.add(hashMap);
        } else {
            // An Iterator is used because removing from allListPic inside a for-each loop would
            // throw ConcurrentModificationException.
            Iterator<HashMap<String, String>> iterator = allListPic.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get("itemImage").equals(defult)) {
                    iterator.remove();
                }
            }
            for (int i = 0; i < imgList.size(); i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("itemImage", imgList.get(i));
                allListPic.add(hashMap);
            }
            this.imgList = imgList;
            if (allListPic.size() < 4) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("itemImage", defult);
                allListPic.add(hashMap);
            }
        }
        setSimpleAdapter(allListPic);
    }

    /**
     * The progress dialog opens before the request and closes in both callbacks. The event time is
     * fixed to the moment the screen opens and is sent unchanged on submit.
     */
    public void setData() {
        managerId = getIntent().getStringExtra("managerId");
        itemId = getIntent().getStringExtra("itemId");
        type=getIntent().getStringExtra("type");
        progressDialog.show();
        event_time_value.setText(StringUtils.getCurrentTime());

        WebserviceImpl webserviceImpl = new WebserviceImpl();
        webserviceImpl.getEmergencyType(managerId, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("事件类型--》"+result);
                progressDialog.dismiss();
                JSONObject jsonObject = JSONObject.parseObject(result);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                // Clearing all three lists before refilling keeps them index-aligned with the
                // server's "list" array. Each entry supplies "name" for display and "skey" for
                // submission.
                textviewStates.clear();
                textviewTexts.clear();
                textviewNum.clear();
                for (Object o : array) {
                    JSONObject object = JSONObject.parseObject(o.toString());
                    textviewStates.add(false);
                    textviewTexts.add(StringUtils.getBasicString(object.getString("name")));
                    textviewNum.add(object.getString("skey"));
                }
                // The server's manager name and phone prefill the form. The phone box stays
                // editable, and its text is re-read on submit.
                people=jsonObject.getString("managerName");
                phone=jsonObject.getString("phone");
                event_people_value.setText(people);
                event_phone_value_et.setText(phone);
                adapter.setData(textviewStates, textviewTexts);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e) {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * The first call creates the adapter over the given list. Later calls only notify it, because
     * it already holds the same allListPic instance.
     */
    private void setSimpleAdapter(
            ArrayList<HashMap<String, String>> allListPic) {
        if (simpleAdapter == null) {
            simpleAdapter = new SimpleAdapter(this, allListPic,
                    R.layout.rounded_imageview_layout,
                    new String[]{"itemImage"
                    },
                    new int[]{R.id.rounded_item_image,});
        } else {
            simpleAdapter.notifyDataSetChanged();
        }
        // The binder is set again on every call; the grid is also re-bound to the adapter each
        // time.
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                // Returning true tells SimpleAdapter this binder drew the image; false falls back
                // to its default binding for any other view or value.
                if ((view instanceof RoundedImageView) & (data instanceof String)) {
                    RoundedImageView iv = (RoundedImageView) view;
                    String uri = (String) data;
                    if (uri.equals(defult)) {
                        iv.setImageResource(R.mipmap.defult_add);
                    } else {
                        String path = "file://" + uri;
                        ImageLoader.getInstance().displayImage(path, iv);
                    }
                    return true;
                }
                return false;
            }
        });
        exception_gridView.setAdapter(simpleAdapter);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Long-pressing a photo removes it; the add tile cannot be removed.
        if (!allListPic.get(position).get("itemImage").equals(defult)) {
            // A full grid (four photos, index 3 not the add tile) gets an add tile appended before
            // the removal. So after deleting one of four photos, three photos and an add tile
            // remain.
            if (allListPic.size() >= 4) {
                if (!allListPic.get(3).get("itemImage").equals(defult)) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("itemImage", defult);
                    allListPic.add(hashMap);
                }
            }
            allListPic.remove(position);
            setSimpleAdapter(allListPic);
        }
        return false;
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
            // The album limit is computed as 5 minus the tile count, which includes the add tile.
            // With one photo plus the add tile that is 5 - 2 = 3, for a total of four photos.
            choicePicture(5 - allListPic.size(), MODE_MULTI);
        }
    };

    // 打开相机
    private void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有相机
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The photo is written to a timestamped file under external storage via EXTRA_OUTPUT.
            // mTmpFile keeps that path for onActivityResult, since the camera returns no path
            // itself.
            mTmpFile = new File(Environment.getExternalStorageDirectory() + "/DaQI/Img", "temp" + System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(intent, ActivityRestCode.REQUEST_CAMERA);
        } else {
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
        // The chooser closes whether or not a camera app was found.
        popupWindow.dismiss();
    }

    // 打开相册选择多张照片，parameter是最大选择张数,model是以多选还是单选
    private void choicePicture(int parameter, int model) {
        popupWindow.dismiss();
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", false);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", parameter);
        // 选择模式
        intent.putExtra("select_count_mode", model);
        startActivityForResult(intent, ActivityRestCode.REQUEST_IMAGE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityRestCode.REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                LogUtil.i("调用相机返回" + mTmpFile.getAbsolutePath());
                // The shared imgList is cleared so initGridView receives only the newly captured
                // photo.
                imgList.clear();
                imgList.add(mTmpFile.getAbsolutePath());
                initGridView(imgList);
            }
        } else if (requestCode == ActivityRestCode.REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                LogUtil.i("直接选择图片返回" + data.getStringArrayListExtra("select_result"));
                initGridView(data
                        .getStringArrayListExtra("select_result"));
            }
        } else if (requestCode == ActivityRestCode.REQUEST_LOCATION) {
            if (resultCode == RESULT_OK) {
                // This result is the only place location is set, so a report cannot pass
                // validation without visiting the location screen.
                location = data.getStringExtra("location");
                event_place_value.setText(location);
            }
        }
    }


    private LinearLayout relativelayout_location;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.relativelayout_location:
                intent = new Intent(this, Activity_InputLocation.class);
                goToOtherClass(intent, ActivityRestCode.REQUEST_LOCATION);
                break;
            case R.id.button_emergency_update:
                // Phone, details and time are read from the views at submit time, so edits made
                // after loading are included.
                phone = event_phone_value_et.getText().toString();
                eventEdit = exception_et.getText().toString();
                eventTime = event_time_value.getText().toString();

                // Each selected type's key is appended with a trailing comma. For example, keys
                // "3" and "7" give "3,7,", and the later substring trims this to "3,7".
                mattersType = "";
                for (int i = 0; i < textviewStates.size(); i++) {
                    if (textviewStates.get(i)) {
                        mattersType += textviewNum.get(i) + ",";
                    }
                }
                // The checks run in a fixed order, and only the first failing one shows a prompt:
                // event type, details, location, then phone.
                if (!Utils.isnotNull(mattersType)) {
                    ShowToast.showText(this, "请选择应急事件类型");
                } else if (!Utils.isnotNull(eventEdit)) {
                    ShowToast.showText(this, "请填写事件详情");
                } else if (!Utils.isnotNull(location)) {
                    ShowToast.showText(this, "请设置事发地点");
                } else if (!Utils.isnotNull(phone)) {
                    ShowToast.showText(this, "请设置联系电话");
                } else {
                    progressDialog.show();
                    mattersType=mattersType.substring(0,mattersType.length()-1);
                    // Uploads are blocking calls, so they run off the main thread. The progress
                    // dialog stays open until sendException's callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImage();
                        }
                    }).start();
                }
                break;
        }
    }

    public void uploadImage() {
        pathList.clear();
        try {
            // Tiles are uploaded one by one in grid order, skipping the add tile. The path
            // returned for each one is collected in pathList.
            for (int i = 0; i < allListPic.size(); i++) {
                if (!allListPic.get(i).get("itemImage").equals(defult)) {
                    WebserviceImpl webserviceImpl = new WebserviceImpl();
                    String result = webserviceImpl.imageUpload("", new File(allListPic.get(i).get("itemImage")), null);
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    pathList.add(jsonObject.getString("path"));
                }
            }
        } catch (Exception e) {
            // A failed upload or parse stops the remaining uploads, but the report is still sent
            // with the paths collected so far.
            e.printStackTrace();
        }
        sendException();
    }

    public void sendException() {
        String image = "";
        // Joins the paths with commas and no trailing comma. For example, ["a","b"] gives "a,b",
        // and no photos gives an empty string.
        for (int i = 0; i < pathList.size(); i++) {
            image += pathList.get(i);
            if (i != pathList.size() - 1) {
                image += ",";
            }
        }
        WebserviceImpl webserviceImpl = new WebserviceImpl();
        // Sends every field gathered in onClick and setData along with the joined image paths.
        webserviceImpl.guideEmergencyReport(managerId, itemId, type, mattersType, eventEdit, image, eventTime, location, people, phone, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                JSONObject object = JSONObject.parseObject(result);
                Toast.makeText(Activity_GuideEmergency.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                // The server message is always shown as a toast. The screen closes only when
                // status is "success", so the form stays filled for a retry otherwise.
                if (object.getString("status").equals("success")) {
                    exit();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                progressDialog.dismiss();
            }
        });
    }

}
