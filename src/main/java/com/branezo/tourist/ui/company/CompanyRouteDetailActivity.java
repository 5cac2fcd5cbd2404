/*
 * Shows one tour's details: header fields and a flattened day-by-day itinerary from tourDetail,
 * plus rows that open code, team and complaint screens. onCreate reads state, itemId, type and
 * newStates from the intent and the manager id from the application, runs init to bind views and
 * build the adapter, then setData to fetch. companyName, itemData and days are filled from the
 * response and later forwarded by onClick to CodeActivity, so a tap before the response arrives
 * sends their empty defaults. guideToPolice sends a personateSave request and shows the server
 * message when the status is success.
 */
package com.branezo.tourist.ui.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.branezo.tourist.ui.guide.CommentsAndComplaintsActivity;
import com.branezo.tourist.ui.guide.TeamDetailsActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import java.util.ArrayList;

import okhttp3.Call;

public class CompanyRouteDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView name;
    private TextView receive_state;
    private TextView team_state;
    private TextView time;
    private TextView day;
    private ImageView warn;
    private ListView listView;

    private RouteDetailsAdapter adapter;

    private RelativeLayout details_complain;
    private RelativeLayout details_code;
    private RelativeLayout details_team;

    private String type;
    private String itemId;

    private String managerId;

    /**
     * State codes chosen by the caller through the "state" extra; ROUTENOW is the default when the
     * extra is absent.
     */
    public static final int ROUTENOW = 0;
    public static final int ROUTEWILL = 1;
    public static final int ROUTEALREADY = 2;

    private int current_state;

    private ImageView image_police;
    private ImageView image_emergency;

    /**
     * Start empty and are overwritten by each successful tourDetail response.
     */
    private String companyName = "";
    private String state = "";
    private String itemData = "";
    private String days = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routedetails);

        current_state = getIntent().getIntExtra("state", ROUTENOW);

        MyApplication myApplication = (MyApplication) getApplication();
        managerId = myApplication.getManagerId();

        itemId = getIntent().getStringExtra("itemId");
        type = getIntent().getStringExtra("type");
        // CompanyReceiveActivity puts no newStates extra, so when opened from there this is null
        // and receive_state shows no text.
        state = getIntent().getStringExtra("newStates");
        LogUtil.e("判断类型---》" + type);
        // init must run before setData, which writes to team_state, the header views and the
        // adapter.
        this.init();
        this.setData();
    }

    public void setData() {
        // Set before the request from current_state alone: ROUTENOW and ROUTEWILL get their own
        // labels and any other value, including ROUTEALREADY, gets the history label.
        team_state.setText(current_state == ROUTENOW ? "正在出团" : (current_state == ROUTEWILL ? "即将出团" : "历史出团"));
        WebserviceImpl webservice = new WebserviceImpl();
        webservice.tourDetail(itemId, type, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("行程详情--涉旅企业---》" + result);
                // A fresh list is built per response and handed to the adapter, so a repeated call
                // replaces rather than appends.
                ArrayList<RouteDetailsInfo> data = new ArrayList<>();

                JSONObject jsonObject = JSONObject.parseObject(result);
                companyName = jsonObject.getString("name");
                name.setText(companyName);
                receive_state.setText(state);
                // days is shown wrapped in a count label and also kept in the days field; the date
                // range joins departureDate and returnDate with a hyphen.
                day.setText("共" + jsonObject.getString("days") + "天");
                time.setText(jsonObject.getString("departureDate") + "-" + jsonObject.getString("returnDate"));
                days = jsonObject.getString("days");
                itemData = jsonObject.getString("departureDate") + "-" + jsonObject.getString("returnDate");

                JSONArray jsonArray = JSONArray.parseArray(jsonObject.get("list").toString());
                // count always equals data.size(), so each add(count, ...) appends. Per day the
                // order is cities, scenery, hotels, shopping, breakfast, lunch, dinner, then
                // venues, and each sub-list is assumed present in every day object.
                int count = 0;
                for (int i = 0; i < jsonArray.size(); i++) {
                    // only the first city entry of a day is flagged; later lists reuse the resulting flag
                    boolean isCity = true;

                    JSONObject object = JSONObject.parseObject(jsonArray.get(i).toString());
                    JSONArray jsonArray_city = JSONArray.parseArray(object.getString("siteList"));
                    for (int m = 0; m < jsonArray_city.size(); m++) {
                        RouteDetailsInfo routeDetailsInfo = new RouteDetailsInfo();
                        JSONObject object_city = JSONObject.parseObject(jsonArray_city.get(m).toString());
                        // The type string marks which sub-list a row came from: 0 city, 1 scenery,
                        // 2 hotel, 3 shopping, 4 to 6 the three meals, 7 venues.
                        routeDetailsInfo.setType("0");
                        // The flag is cleared only by the city loop, so a day with one city gives
                        // true to that city and false to everything after it; a day with no cities
                        // leaves every scenery, hotel, meal and venue row of that day flagged
                        // true.
                        routeDetailsInfo.setIsCity(isCity);
                        isCity = false;
                        // Day number is the one-based index of the day in the list and is set only
                        // on city rows.
                        routeDetailsInfo.setDay("" + (i + 1));
                        routeDetailsInfo.setName(object_city.getString("city"));
                        // Remark text for all list types except the meals is read from the
                        // "remake" key.
                        routeDetailsInfo.setRemark(object_city.getString("remake"));
                        routeDetailsInfo.setDate(object_city.getString("time"));
                        data.add(count, routeDetailsInfo);
                        count++;
                    }

                    // Scenery, hotel and shopping rows share one shape: name, sign arrive and
                    // leave types and values, depart and return dates, remark and id.
                    JSONArray jsonArray_scenery = JSONArray.parseArray(object.getString("sceneryList"));
                    for (int m = 0; m < jsonArray_scenery.size(); m++) {
                        RouteDetailsInfo routeDetailsInfo = new RouteDetailsInfo();
                        JSONObject object_city = JSONObject.parseObject(jsonArray_scenery.get(m).toString());
                        routeDetailsInfo.setType("1");
                        routeDetailsInfo.setIsCity(isCity);
                        routeDetailsInfo.setName(object_city.getString("name"));
                        routeDetailsInfo.setSignArriveType(object_city.getString("signArriveType"));
                        routeDetailsInfo.setSignLeaveType(object_city.getString("signLeaveType"));
                        routeDetailsInfo.setSignArriveValue(object_city.getString("signArriveValue"));
                        routeDetailsInfo.setSignLeaveValue(object_city.getString("signLeaveValue"));
                        routeDetailsInfo.setDepartDate(object_city.getString("departDate"));
                        routeDetailsInfo.setReturnDate(object_city.getString("returnDate"));
                        routeDetailsInfo.setRemark(object_city.getString("remake"));
                        routeDetailsInfo.setId(object_city.getString("id"));
                        data.add(count, routeDetailsInfo);
                        count++;
                    }

                    JSONArray jsonArray_checkIn = JSONArray.parseArray(object.getString("hotelList"));
                    for (int m = 0; m < jsonArray_checkIn.size(); m++) {
                        RouteDetailsInfo routeDetailsInfo = new RouteDetailsInfo();
                        JSONObject object_city = JSONObject.parseObject(jsonArray_checkIn.get(m).toString());
                        routeDetailsInfo.setType("2");
                        routeDetailsInfo.setIsCity(isCity);
                        routeDetailsInfo.setName(object_city.getString("name"));
                        routeDetailsInfo.setSignArriveType(object_city.getString("signArriveType"));
                        routeDetailsInfo.setSignLeaveType(object_city.getString("signLeaveType"));
                        routeDetailsInfo.setSignArriveValue(object_city.getString("signArriveValue"));
                        routeDetailsInfo.setSignLeaveValue(object_city.getString("signLeaveValue"));
                        routeDetailsInfo.setDepartDate(object_city.getString("departDate"));
                        routeDetailsInfo.setReturnDate(object_city.getString("returnDate"));
                        routeDetailsInfo.setRemark(object_city.getString("remake"));
                        routeDetailsInfo.setId(object_city.getString("id"));
                        data.add(count, routeDetailsInfo);
                        count++;
                    }

                    JSONArray jsonArray_shopping = JSONArray.parseArray(object.getString("shoppingList"));

                    for (int m = 0; m < jsonArray_shopping.size(); m++) {
                        RouteDetailsInfo routeDetailsInfo = new RouteDetailsInfo();
                        JSONObject object_city = JSONObject.parseObject(jsonArray_shopping.get(m).toString());
                        routeDetailsInfo.setType("3");
                        routeDetailsInfo.setIsCity(isCity);
                        routeDetailsInfo.setName(object_city.getString("name"));
                        routeDetailsInfo.setSignArriveType(object_city.getString("signArriveType"));
                        routeDetailsInfo.setSignLeaveType(object_city.getString("signLeaveType"));
                        routeDetailsInfo.setSignArriveValue(object_city.getString("signArriveValue"));
                        routeDetailsInfo.setSignLeaveValue(object_city.getString("signLeaveValue"));
                        routeDetailsInfo.setDepartDate(object_city.getString("departDate"));
                        routeDetailsInfo.setReturnDate(object_city.getString("returnDate"));
                        routeDetailsInfo.setRemark(object_city.getString("remake"));
                        routeDetailsInfo.setId(object_city.getString("id"));
                        data.add(count, routeDetailsInfo);
                        count++;
                    }

                    // Meal rows get a fixed label as name, while the entry's own name goes into
                    // the remark.
                    JSONArray jsonArray_breakfast = JSONArray.parseArray(object.getString("breakfastList"));
                    for (int m = 0; m < jsonArray_breakfast.size(); m++) {
                        RouteDetailsInfo routeDetailsInfo = new RouteDetailsInfo();
                        JSONObject object_city = JSONObject.parseObject(jsonArray_breakfast.get(m).toString());
                        routeDetailsInfo.setType("4");
                        routeDetailsInfo.setIsCity(isCity);
                        routeDetailsInfo.setName("早餐");
                        routeDetailsInfo.setRemark(object_city.getString("name"));
                        data.add(count, routeDetailsInfo);
                        count++;
                    }

                    JSONArray jsonArray_lunch = JSONArray.parseArray(object.getString("lunchList"));
                    for (int m = 0; m < jsonArray_lunch.size(); m++) {
                        RouteDetailsInfo routeDetailsInfo = new RouteDetailsInfo();
                        JSONObject object_city = JSONObject.parseObject(jsonArray_lunch.get(m).toString());
                        routeDetailsInfo.setType("5");
                        routeDetailsInfo.setIsCity(isCity);
                        routeDetailsInfo.setName("午餐");
                        routeDetailsInfo.setRemark(object_city.getString("name"));
                        data.add(count, routeDetailsInfo);
                        count++;
                    }

                    JSONArray jsonArray_dinner = JSONArray.parseArray(object.getString("dinnerList"));
                    for (int m = 0; m < jsonArray_dinner.size(); m++) {
                        RouteDetailsInfo routeDetailsInfo = new RouteDetailsInfo();
                        JSONObject object_city = JSONObject.parseObject(jsonArray_dinner.get(m).toString());
                        routeDetailsInfo.setType("6");
                        routeDetailsInfo.setIsCity(isCity);
                        routeDetailsInfo.setName("晚餐");
                        routeDetailsInfo.setRemark(object_city.getString("name"));
                        data.add(count, routeDetailsInfo);
                        count++;
                    }

                    // Venue rows carry only a name and remark.
                    JSONArray jsonArray_other = JSONArray.parseArray(object.getString("venuesList"));
                    for (int m = 0; m < jsonArray_other.size(); m++) {
                        RouteDetailsInfo routeDetailsInfo = new RouteDetailsInfo();
                        JSONObject object_city = JSONObject.parseObject(jsonArray_other.get(m).toString());
                        routeDetailsInfo.setType("7");
                        routeDetailsInfo.setIsCity(isCity);
                        routeDetailsInfo.setName(object_city.getString("name"));
                        routeDetailsInfo.setRemark(object_city.getString("remake"));
                        data.add(count, routeDetailsInfo);
                        count++;
                    }
                }

                // The adapter receives the whole rebuilt list each time, then redraws.
                adapter.setDataList(data);
                adapter.notifyDataSetChanged();
            }

            // On failure nothing changes: the header keeps its layout defaults apart from the team
            // state label set earlier, and the list stays empty.
            @Override
            public void onError(Call call, Exception e) {

            }
        });

    }

    private void init() {
        image_police = (ImageView) findViewById(R.id.image_police);
        image_police.setOnClickListener(this);
        // Police and emergency icons start hidden; the police icon still gets this activity as
        // click listener, but onClick has no case for it.
        image_police.setVisibility(View.GONE);

        image_emergency = (ImageView) findViewById(R.id.image_emergency);
        image_emergency.setVisibility(View.GONE);

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompanyRouteDetailActivity.this.exit();
            }
        });

        ((TextView) findViewById(R.id.header_title)).setText("行程详情");
        this.name = (TextView) this.findViewById(R.id.details_name);
        warn = (ImageView) this.findViewById(R.id.details_warn);
        team_state = (TextView) this.findViewById(R.id.details_team_state);
        receive_state = (TextView) this.findViewById(R.id.details_receive_state);
        time = (TextView) this.findViewById(R.id.details_time);
        day = (TextView) this.findViewById(R.id.details_day);
        listView = (ListView) this.findViewById(R.id.details_listView);

        details_code = (RelativeLayout) this.findViewById(R.id.details_code);
        details_complain = ((RelativeLayout) this.findViewById(R.id.details_complain));
        details_team = (RelativeLayout) this.findViewById(R.id.details_team);

        details_code.setOnClickListener(this);
        details_complain.setOnClickListener(this);
        details_team.setOnClickListener(this);

        setAdapter();
        // The complaint row is hidden right after being wired, so its onClick case is reached only
        // if something makes it visible again.
        details_complain.setVisibility(View.GONE);
        // The warn icon and red name colour are applied only when the caller passes isWarn true;
        // otherwise layout defaults stay.
        if (getIntent().getBooleanExtra("isWarn", false)) {
            warn.setImageResource(R.mipmap.route_item_warn);
            name.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.details_code:
                // Sends the name, date range and day count taken from the tourDetail response.
                Intent intent_code = new Intent(this, CodeActivity.class);
                intent_code.putExtra("itemId", itemId);
                intent_code.putExtra("type", type);
                intent_code.putExtra("itemName", companyName);
                intent_code.putExtra("itemData", itemData);
                intent_code.putExtra("days", days);
                goToOtherClass(intent_code);
                break;
            case R.id.details_team:
                // Opens the team screen with the item, its type and the current manager id.
                Intent intent_team = new Intent(this, TeamDetailsActivity.class);
                intent_team.putExtra("itemId", itemId);
                intent_team.putExtra("type", type);
                intent_team.putExtra("managerId", managerId);
                goToOtherClass(intent_team);
                break;
            case R.id.details_complain:
                Intent intent = new Intent(this, CommentsAndComplaintsActivity.class);
                intent.putExtra("itemId", itemId);
                intent.putExtra("type", type);
                goToOtherClass(intent);
                break;
        }
    }

    public void guideToPolice() {
        WebserviceImpl webservice = new WebserviceImpl();
        webservice.personateSave(managerId, itemId, type, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                // progressDialog comes from BaseActivity and is dismissed on both success and
                // error; the toast appears only when status equals "success".
                progressDialog.dismiss();
                JSONObject jsonObject = JSONObject.parseObject(result);
                if (jsonObject.getString("status").equals("success")) {
                    Toast.makeText(CompanyRouteDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                progressDialog.dismiss();

            }
        });
    }

    /**
     * Builds the adapter once with the list view and the type read from the intent; a later call
     * only asks the existing adapter to redraw.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new RouteDetailsAdapter(this, listView, this.type);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


    }


}
