/*
 * Loads one emergency event by the "foldId" intent extra and fills a details screen with it. The
 * screen has text fields, a grid of images built from a comma-separated URL string and, only when
 * the event's state is "1", a list of handling results. onCreate must bind the views in init
 * before setData runs, because the asynchronous callback writes straight into those fields. The
 * handling results are stored in the shared info object, which the inner adapter reads for both
 * its row count and its row text.
 */
package com.branezo.tourist.ui.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.model.EmergencyResultInfo;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.MyGridView;
import com.branezo.tourist.view.MyListView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 功能：应急事件事件处理详情
 */
public class Activity_GuideEmergencyDetails extends BaseActivity{

    /**
     * Shared between the network callback and MyEmergencyResultAdapter: the callback stores the
     * isData flag and the result rows here, and the adapter reads getData() on every call.
     */
    EmergencyResultInfo info=new EmergencyResultInfo();

    private TextView msg_enforce_item_name_value,msg_enforce_item_num_value,msg_enforce_itemname_value,
            msg_enforce_item_msg_value,msg_enforce_emergency_time_value,msg_enforce_emergency_place_value,
            msg_enforce_emergency_report_people_value,msg_enforce_phone_msg_value;

    private MyListView listView;
    private MyGridView myGridView;

    /**
     * Event key read from the launching intent; it is the only argument sent to
     * guideEmergencyDetails.
     */
    private String foldId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideemergency_details);

        foldId=getIntent().getStringExtra("foldId");

        // init must run first so that every TextView and list field is bound before setData's
        // callback can use them.
        init();
        setData();
    }

    public void init(){
        listView= (MyListView) findViewById(R.id.myListview);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.header_title)).setText("事件详情");
        myGridView= (MyGridView) findViewById(R.id.myGridView);
        msg_enforce_item_name_value= (TextView) findViewById(R.id.msg_enforce_item_name_value);
        msg_enforce_item_num_value= (TextView) findViewById(R.id.msg_enforce_item_num_value);
        msg_enforce_itemname_value= (TextView) findViewById(R.id.msg_enforce_itemname_value);
        msg_enforce_item_msg_value= (TextView) findViewById(R.id.msg_enforce_item_msg_value);
        msg_enforce_emergency_time_value= (TextView) findViewById(R.id.msg_enforce_emergency_time_value);
        msg_enforce_emergency_place_value= (TextView) findViewById(R.id.msg_enforce_emergency_place_value);
        msg_enforce_emergency_report_people_value= (TextView) findViewById(R.id.msg_enforce_emergency_report_people_value);
        msg_enforce_phone_msg_value= (TextView) findViewById(R.id.msg_enforce_phone_msg_value);
    }

    public void setData(){

        // The dialog stays up until the request ends; both onResult and onError dismiss it.
        progressDialog.show();

        WebserviceImpl webService=new WebserviceImpl();
        webService.guideEmergencyDetails(foldId, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                // Every field is copied into a string map first and then read back from it when
                // the views are filled below.
                JSONObject obj=JSONObject.parseObject(result);
                HashMap<String,String> map=new HashMap<>();
                map.put("content",obj.getString("content"));
                map.put("emergencyType",obj.getString("emergencyType"));
                map.put("phone",obj.getString("phone"));
                map.put("itemName",obj.getString("itemName"));
                map.put("itemNo",obj.getString("itemNo"));
                map.put("time",obj.getString("time"));
                map.put("aroseAddress",obj.getString("aroseAddress"));
                map.put("reportUser",obj.getString("reportUser"));
                map.put("state",obj.getString("state"));
                // A missing images field becomes "" so the split at the picture call gets a
                // string. "".split(",") yields one empty element, so the grid shows one cell whose
                // empty URI takes the fail icon. "a.jpg,b.jpg" gives two cells.
                map.put("images",obj.getString("images")==null?"":obj.getString("images"));
                map.put("infoId",obj.getString("infoId"));

                // Only state "1" causes resultList to be parsed; any other state marks info as
                // having no data, and the result list is left without an adapter.
                if (obj.getString("state").equals("1")){
                    info.setIsData(true);
                    JSONArray array=JSONArray.parseArray(obj.getString("resultList"));
                    ArrayList<HashMap<String,String>> data=new ArrayList<>();
                    for (int i=0;i<array.size();i++){
                        // Each array element is turned back into a string and parsed again as an
                        // object; only result, handleUser and handleTime are kept per row.
                        JSONObject resultObj=JSONObject.parseObject(array.get(i).toString());
                        HashMap<String,String> resultMap=new HashMap<>();
                        resultMap.put("result",resultObj.getString("result"));
                        resultMap.put("handleUser",resultObj.getString("handleUser"));
                        resultMap.put("handleTime",resultObj.getString("handleTime"));
                        data.add(resultMap);
                    }
                    info.setData(data);
                }else {
                    info.setIsData(false);
                }
                msg_enforce_item_name_value.setText(map.get("emergencyType"));
                msg_enforce_item_num_value.setText(map.get("itemNo"));
                msg_enforce_itemname_value.setText(map.get("itemName"));
                msg_enforce_item_msg_value.setText(map.get("content"));
                msg_enforce_emergency_time_value.setText(map.get("time"));
                msg_enforce_emergency_place_value.setText(map.get("aroseAddress"));
                msg_enforce_emergency_report_people_value.setText(map.get("reportUser"));
                msg_enforce_phone_msg_value.setText(map.get("phone"));

                // The image URLs go to the grid in the same order as they appear in the string.
                picture(myGridView,map.get("images").split(","));

                // The adapter is built in every case but attached only when isData is true, so
                // getCount is never asked for rows that were not parsed.
                MyEmergencyResultAdapter adapter=new MyEmergencyResultAdapter();
                if (info.isData()){
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Wraps each URL in a one-key map under "Image" so SimpleAdapter can bind it to the rounded
     * image view of rounded_imageview_layout.
     */
    @SuppressWarnings("deprecation")
    private void picture(MyGridView gridView,String[] images){
        ArrayList<HashMap<String, String>> data=new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < images.length; i++) {
            HashMap<String, String> tmp = new HashMap<String, String>();
            tmp.put("Image", images[i]);
            data.add(tmp);
        }
        SimpleAdapter s_adapter = new SimpleAdapter(this, data, R.layout.rounded_imageview_layout, new String[]{"Image"}, new int[]{R.id.rounded_item_image});
        // The binder takes over image binding. Returning true tells SimpleAdapter the view is
        // handled, and returning false leaves any other view or value to its default binding.
        s_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object o, String s) {
                // Both checks are evaluated; only a RoundedImageView paired with a String value is
                // loaded through ImageLoader.
                if ((view instanceof RoundedImageView) & (o instanceof String)) {
                    RoundedImageView iv = (RoundedImageView) view;
                    String url = (String) o;
                    // The same fail icon is shown while loading, for an empty URI and on failure;
                    // images are cached in memory and on disk.
                    DisplayImageOptions options=new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.fail_icon)
                            .showImageForEmptyUri(R.mipmap.fail_icon).showImageOnLoading(R.mipmap.fail_icon)
                            .cacheInMemory(true).cacheOnDisk(true).build();
                    // If displayImage throws, the cell falls back to the fail icon instead of
                    // staying blank.
                    try {
                        ImageLoader.getInstance().displayImage(url, iv, options);
                    } catch (Exception e) {
                        iv.setImageResource(R.mipmap.fail_icon);
                    }
                    return true;
                } else
                    return false;
            }
        });
        gridView.setAdapter(s_adapter);
        s_adapter.notifyDataSetChanged();
    }

    /**
     * Row count and row text come from info.getData(), so this adapter only works once setData has
     * filled that list.
     */
    class MyEmergencyResultAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return info.getData().size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated for every position; the recycled view argument is not
            // reused, and null is passed as the parent.
            View itemView= LayoutInflater.from(Activity_GuideEmergencyDetails.this).inflate(R.layout.layout_emergencydetails_result_item,null);
            TextView msg_enforce_result_msg_value,msg_enforce_emergency_resultpeople_value,msg_enforce_rusulttime_msg_value;
            msg_enforce_result_msg_value= (TextView) itemView.findViewById(R.id.msg_enforce_result_msg_value);
            msg_enforce_emergency_resultpeople_value= (TextView) itemView.findViewById(R.id.msg_enforce_emergency_resultpeople_value);
            msg_enforce_rusulttime_msg_value= (TextView) itemView.findViewById(R.id.msg_enforce_rusulttime_msg_value);
            // Position i indexes the result list in the same order the resultList array was
            // returned.
            msg_enforce_result_msg_value.setText(info.getData().get(i).get("result"));
            msg_enforce_emergency_resultpeople_value.setText(info.getData().get(i).get("handleUser"));
            msg_enforce_rusulttime_msg_value.setText(info.getData().get(i).get("handleTime"));
            return itemView;
        }
    }
}
