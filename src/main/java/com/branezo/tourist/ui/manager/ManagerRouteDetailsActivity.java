/*
 * Shows the details of one itinerary for a manager. onCreate reads the state, item id, type and
 * flags from the intent and the manager id from the application. init binds the views and creates
 * the list adapter, and only then does setData request the itinerary through
 * WebserviceImpl.managerInfo. In the callback, the header text is filled and the per-day JSON is
 * flattened into one list of RouteDetailsInfo rows for RouteDetailsAdapter. Header values cached
 * from that response are forwarded to CodeActivity, the team row opens TeamDetailsActivity, and
 * guideToPolice sends personateSave and shows the server's message.
 */
package com.branezo.tourist.ui.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.RouteDetailsAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.model.RouteDetailsInfo;
import com.branezo.tourist.ui.CodeActivity;
import com.branezo.tourist.ui.guide.TeamDetailsActivity;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import java.util.ArrayList;

import okhttp3.Call;

public class ManagerRouteDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private RouteDetailsAdapter adapter;
    private RelativeLayout details_code, details_team;
    private TextView name, team_state, receive_state, time, day;
    private LinearLayout ll_routedetails_foot;
    private ImageView image_emergency, image_police;
    /**
     * manageId comes from the application, while itemId and type come from the intent; all three
     * are sent to the server and passed on to the screens opened from here.
     */
    private String manageId, itemId;
    /**
     * These start empty; the managerInfo response fills itemName, itemData and days, and all four
     * are passed to CodeActivity.
     */
    private String guideName = "";
    private String itemName = "";
    private String itemData = "";
    private String days = "";
    private String type;
    private int current_state; // 0:执行中 1:即将执行 2:历史行程
    private ImageView warn;
    private int source;
    private boolean isWarn;
    /**
     * MANAGER and COMPANY are values for source; ROUTENOW, ROUTEWILL and ROUTEALREADY are values
     * for current_state.
     */
    public static final int MANAGER = 0;
    public static final int COMPANY = 1;
    public static final int ROUTENOW = 0;
    public static final int ROUTEWILL = 1;
    public static final int ROUTEALREADY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_routedetails);
        // A missing state extra means ROUTENOW.
        current_state = getIntent().getIntExtra("state", ROUTENOW);
        manageId = ((MyApplication) getApplication()).getManagerId();
        itemId = getIntent().getStringExtra("itemId");
        type = getIntent().getStringExtra("type");
        source = getIntent().getIntExtra("source", 0);
        isWarn = getIntent().getBooleanExtra("isWarn", false);
        // init must run before setData, because the response callback writes to views and to the
        // adapter that init creates, and setAdapter needs type already read.
        init();
        setData();
    }

    public void setData() {

        // 0 gives 正在出团, 1 gives 即将出团, and any other value, such as 2, gives 历史出团. This label is
        // set at once, before the response arrives.
        team_state.setText(current_state == ROUTENOW ? "正在出团" : (current_state == ROUTEWILL ? "即将出团" : "历史出团"));


        final WebserviceImpl controller = new WebserviceImpl();
        // The callback fills the header and the list; the request is keyed by manageId, type and
        // itemId.
        controller.managerInfo(manageId, type, itemId,
                new WebService.HttpResponseListener() {

                    @Override
                    public void onResult(String result) {
                        ArrayList<RouteDetailsInfo> data = new ArrayList<>();
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        name.setText(jsonObject.getString("name"));

                        receive_state.setText(jsonObject.getString("state"));
                        // For example, days "5" shows 共5天; the raw value is also kept for
                        // CodeActivity.
                        day.setText("共" + jsonObject.getString("days") + "天");
                        days = jsonObject.getString("days");
                        time.setText(jsonObject.getString("departureDate") + "-"
                                + jsonObject.getString("returnDate"));
                        // The same departure-return string shown in the time view, kept for
                        // CodeActivity.
                        itemData = jsonObject.getString("departureDate") + "-"
                                + jsonObject.getString("returnDate");
                        itemName = jsonObject.getString("name");
                        // Both footer icons are hidden once the details load.
                        image_police.setVisibility(View.GONE);
                        image_emergency.setVisibility(View.GONE);

                        // "list" holds one object per day, and position i gives day number i+1.
                        JSONArray array = JSONArray.parseArray(jsonObject.get("list").toString());

                        // index runs across all days and equals data.size() before each add, so
                        // add(index, site) appends. The result is flat: for each day come sites,
                        // then scenery, hotels, shopping, breakfast, lunch, dinner and venues,
                        // with type codes "0" to "7".
                        for (int i = 0, index = 0; i < array.size(); i++) {
                            JSONObject object = JSONObject.parseObject(array.get(i).toString());
                            // isCity is true only for the first site row of a day and false after
                            // it. If a day has no sites, every other row of that day keeps true.
                            boolean isCity = true;
                            JSONArray siteList = JSONArray.parseArray(object.getString("siteList"));

                            for (int j = 0; j < siteList.size(); j++) {
                                RouteDetailsInfo site = new RouteDetailsInfo();
                                JSONObject entry = JSONObject.parseObject(siteList.get(j).toString());
                                site.setType("0");
                                site.setIsCity(isCity);
                                // Only site rows carry a day number; for example, second-day sites
                                // get "2".
                                site.setDay((i + 1) + "");
                                site.setName(entry.getString("city"));
                                // The remark is read from the key "remake"; scenery, hotel,
                                // shopping and venue rows use the same key.
                                site.setRemark(entry.getString("remake"));
                                site.setDate(entry.getString("time"));
                                data.add(index, site);
                                isCity = false;
                                index++;
                            }

                            // Scenery, hotel and shopping rows carry the same fields: arrive and
                            // leave sign types and values, depart and return dates, and id. They
                            // differ only in type code.
                            JSONArray sceneryList = JSONArray.parseArray(object
                                    .getString("sceneryList"));
                            for (int j = 0; j < sceneryList.size(); j++) {
                                RouteDetailsInfo site = new RouteDetailsInfo();
                                JSONObject entry = JSONObject.parseObject(sceneryList.get(j)
                                        .toString());
                                site.setType("1");
                                site.setIsCity(isCity);
                                site.setName(entry.getString("name"));
                                site.setSignArriveType(entry.getString("signArriveType")); // 是否到达签到
                                site.setSignLeaveType(entry.getString("signLeaveType")); // 是否离开签到
                                site.setSignArriveValue(entry.getString("signArriveValue")); // 到达签到值
                                site.setSignLeaveValue(entry.getString("signLeaveValue")); // 离开签到值
                                site.setDepartDate(entry.getString("departDate")); // 出发时间
                                site.setReturnDate(entry.getString("returnDate")); // 返回时间
                                site.setRemark(entry.getString("remake"));
                                site.setId(entry.getString("id"));
                                data.add(index, site);
                                index++;
                            }

                            JSONArray hotelList = JSONArray.parseArray(object
                                    .getString("hotelList"));
                            for (int j = 0; j < hotelList.size(); j++) {
                                RouteDetailsInfo site = new RouteDetailsInfo();
                                JSONObject entry = JSONObject.parseObject(hotelList.get(j)
                                        .toString());
                                site.setType("2");
                                site.setIsCity(isCity);
                                site.setName(entry.getString("name"));
                                site.setSignArriveType(entry.getString("signArriveType")); // 是否到达签到
                                site.setSignLeaveType(entry.getString("signLeaveType")); // 是否离开签到
                                site.setSignArriveValue(entry.getString("signArriveValue")); // 到达签到值
                                site.setSignLeaveValue(entry.getString("signLeaveValue")); // 离开签到值
                                site.setDepartDate(entry.getString("departDate")); // 出发时间
                                site.setReturnDate(entry.getString("returnDate")); // 返回时间
                                site.setRemark(entry.getString("remake"));
                                site.setId(entry.getString("id"));
                                data.add(index, site);
                                index++;
                            }

                            JSONArray shoppingList = JSONArray.parseArray(object
                                    .getString("shoppingList"));
                            for (int j = 0; j < shoppingList.size(); j++) {
                                RouteDetailsInfo site = new RouteDetailsInfo();
                                JSONObject entry = JSONObject.parseObject(shoppingList.get(j)
                                        .toString());
                                site.setType("3");
                                site.setIsCity(isCity);
                                site.setName(entry.getString("name"));
                                site.setSignArriveType(entry.getString("signArriveType")); // 是否到达签到
                                site.setSignLeaveType(entry.getString("signLeaveType")); // 是否离开签到
                                site.setSignArriveValue(entry.getString("signArriveValue")); // 到达签到值
                                site.setSignLeaveValue(entry.getString("signLeaveValue")); // 离开签到值
                                site.setDepartDate(entry.getString("departDate")); // 出发时间
                                site.setReturnDate(entry.getString("returnDate")); // 返回时间
                                site.setRemark(entry.getString("remake"));
                                site.setId(entry.getString("id"));
                                data.add(index, site);
                                index++;
                            }

                            JSONArray breakfastList = JSONArray.parseArray(object
                                    .getString("breakfastList"));
                            for (int j = 0; j < breakfastList.size(); j++) {
                                RouteDetailsInfo site = new RouteDetailsInfo();
                                JSONObject entry = JSONObject.parseObject(breakfastList.get(j)
                                        .toString());
                                site.setType("4");
                                site.setIsCity(isCity);
                                // Meal rows use a fixed label as the name and put the JSON name
                                // into the remark; lunch and dinner do the same.
                                site.setName("早餐");
                                site.setRemark(entry.getString("name")); // 早餐
                                data.add(index, site);
                                index++;
                            }

                            JSONArray lunchList = JSONArray
                                    .parseArray(object.getString("lunchList"));
                            for (int j = 0; j < lunchList.size(); j++) {
                                RouteDetailsInfo site = new RouteDetailsInfo();
                                JSONObject entry = JSONObject
                                        .parseObject(lunchList.get(j).toString());
                                site.setType("5");
                                site.setIsCity(isCity);
                                site.setName("午餐");
                                site.setRemark(entry.getString("name")); // 午餐
                                data.add(index, site);
                                index++;
                            }

                            JSONArray dinnerList = JSONArray.parseArray(object
                                    .getString("dinnerList"));
                            for (int j = 0; j < dinnerList.size(); j++) {
                                RouteDetailsInfo site = new RouteDetailsInfo();
                                JSONObject entry = JSONObject.parseObject(dinnerList.get(j)
                                        .toString());
                                site.setType("6");
                                site.setIsCity(isCity);
                                site.setName("晚餐");
                                site.setRemark(entry.getString("name")); // 晚餐
                                data.add(index, site);
                                index++;
                            }

                            JSONArray venuesList = JSONArray.parseArray(object
                                    .getString("venuesList"));
                            for (int j = 0; j < venuesList.size(); j++) {
                                RouteDetailsInfo site = new RouteDetailsInfo();
                                JSONObject entry = JSONObject.parseObject(venuesList.get(j)
                                        .toString());
                                // Venue rows carry only a name and a remark.
                                site.setType("7");
                                site.setIsCity(isCity);
                                site.setName(entry.getString("name"));
                                site.setRemark(entry.getString("remake")); // 场馆
                                data.add(index, site);
                                index++;
                            }
                        }

                        // Replaces the adapter's rows with the new list, then redraws it.
                        adapter.setDataList(data);

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    private void init() {

        ll_routedetails_foot = (LinearLayout) findViewById(R.id.ll_routedetails_foot);

        // The footer is shown on every open.
        ll_routedetails_foot.setVisibility(View.VISIBLE);

        image_emergency = (ImageView) findViewById(R.id.image_emergency);
        image_emergency.setOnClickListener(this);
        image_police = (ImageView) findViewById(R.id.image_police);
        image_police.setOnClickListener(this);
        // The back arrow delegates to the base class exit().
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();

            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("行程详情");
        name = (TextView) findViewById(R.id.details_name);
        warn = (ImageView) findViewById(R.id.details_warn);
        team_state = (TextView) findViewById(R.id.details_team_state);
        receive_state = (TextView) findViewById(R.id.details_receive_state);
        time = (TextView) findViewById(R.id.details_time);
        day = (TextView) findViewById(R.id.details_day);
        listView = (ListView) findViewById(R.id.details_listView);
        details_code = (RelativeLayout) findViewById(R.id.details_code);
        details_team = (RelativeLayout) findViewById(R.id.details_team);

        details_code.setOnClickListener(this);
        details_team.setOnClickListener(this);


        // Creates the adapter before any data arrives, so the managerInfo callback has something
        // to fill.
        setAdapter();

        // Itineraries flagged as warned get the warning icon and a red name; others keep the
        // layout defaults.
        if (getIntent().getBooleanExtra("isWarn", false)) {
            warn.setImageResource(R.mipmap.route_item_warn);
            name.setTextColor(getResources().getColor(R.color.red));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the code screen with manager flag 1 and the header values cached by setData.
            // Before the response arrives, itemData, itemName and days are still "".
            case R.id.details_code:
                Intent intent_code = new Intent(this, CodeActivity.class);
                intent_code.putExtra("manager", 1);
                intent_code.putExtra("itemId", itemId);
                intent_code.putExtra("type", type);
                intent_code.putExtra("itemData", itemData);
                intent_code.putExtra("itemName", itemName);
                intent_code.putExtra("days", days);
                intent_code.putExtra("guideName", guideName);
                goToOtherClass(intent_code);
                break;
            // The team screen receives itemId, type and managerId.
            case R.id.details_team:
                Intent intent_team = new Intent(this, TeamDetailsActivity.class);
                intent_team.putExtra("itemId", itemId);
                intent_team.putExtra("type", type);
                intent_team.putExtra("managerId", manageId);
                goToOtherClass(intent_team);
                break;

        }

    }

    /**
     * Sends personateSave for this manager, item and type. The base class progressDialog is
     * dismissed on both result and error, and the server's msg is toasted only when status equals
     * "success".
     */
    public void guideToPolice() {

        final WebserviceImpl controller = new WebserviceImpl();
        controller.personateSave(manageId, itemId, type, new WebService.HttpResponseListener() {

            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                JSONObject object = JSONObject.parseObject(result);
                if (object.getString("status").equals("success")) {
                    Toast.makeText(ManagerRouteDetailsActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Creates the adapter once and attaches it, so later calls only refresh; type is fixed at
     * creation.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new RouteDetailsAdapter(this, listView, type);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
