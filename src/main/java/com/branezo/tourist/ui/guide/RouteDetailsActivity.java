/*
 * Shows one tour itinerary for a guide or company user. onCreate reads the tour state, item id,
 * type, source and warning flag from the launching Intent, init binds the views and attaches the
 * list adapter, and setData requests the itinerary and fills the header and list in its callback.
 * That callback also decides whether the one-key alarm and emergency icons show, combining the
 * tour state, the server's report field and an application-wide flag that guideToPolice sets after
 * a successful alarm. onClick sends each row or icon to a follow-up screen with itemId, type and
 * the manager id, plus the header texts that setData captured for the QR code and daily report
 * screens.
 */
package com.branezo.tourist.ui.guide;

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
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.util.dialog.ShowToast;

import java.util.ArrayList;

import okhttp3.Call;

public class RouteDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private RouteDetailsAdapter adapter;
    private TextView name,time,day,team_state,receive_state;
    private int current_state;//判断当前是即将出团还是正在出团
    private RelativeLayout details_code,details_complain,details_team,details_report;
    /**
     * These identify the tour for every request and follow-up screen: manageId comes from the
     * application, while type and itemId come from the Intent.
     */
    private String manageId, type, itemId;
    /**
     * Holds GUIDE or COMPANY; init reads it to choose which action rows are shown.
     */
    private int source;
    private ImageView warn,image_police,image_emergency;

    public static final int GUIDE = 0;
    public static final int COMPANY = 1;//公司的
    /**
     * Copy of the isWarn extra, forwarded to the daily report screen.
     */
    private boolean isWarn;
    /**
     * itemName, itemData and days keep their initial values until setData's callback fills them
     * from the itinerary response.
     */
    private String guideName="",itemName="";
    private String itemData="";
    private String days="";
    /**
     * 正在出团，即将出团，历史出团
     */
    public static final int ROUTENOW = 0;
    public static final int ROUTEWILL = 1;
    public static final int ROUTEALREADY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routedetails);
        // A missing state extra falls back to ROUTENOW, so an Intent without it is treated as an
        // ongoing tour.
        current_state = getIntent().getIntExtra("state",ROUTENOW);
        manageId = ((MyApplication)getApplication()).getManagerId();
        itemId = getIntent().getStringExtra("itemId");
        type = getIntent().getStringExtra("type");
        // Defaults to GUIDE and must be read before init(), which branches on it.
        source = getIntent().getIntExtra("source",GUIDE);//0表示日志,1表示接待
        isWarn = getIntent().getBooleanExtra("isWarn",false);
        // init must run before setData because the response callback writes into the views and
        // adapter that init binds.
        init();
        setData();
    }

    public void setData(){

        // The label is set from the Intent state before the request returns; any value other than
        // ROUTENOW or ROUTEWILL shows the history label.
        String state = current_state == ROUTENOW ? "正在出团" : current_state == ROUTEWILL ? "即将出团" : "历史出团";
        team_state.setText(state);
        WebserviceImpl webservice = new WebserviceImpl();
        // guidTrip is asynchronous: the header and list are filled only in onResult, and onError
        // only logs, leaving the list as it was.
        webservice.guidTrip(manageId, type, itemId, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("导游---》详情" + result);
                ArrayList<RouteDetailsInfo> data = new ArrayList<RouteDetailsInfo>();
                RouteDetailsInfo site;
                JSONObject jsonObject = JSONObject.parseObject(result);
                name.setText(jsonObject.getString("name"));
                receive_state.setText(jsonObject.getString("state"));
                // For days = 3 the label reads 共3天; the raw value is also kept in days for the QR
                // code screen.
                day.setText("共" + jsonObject.getString("days") + "天");
                days=jsonObject.getString("days");
                time.setText(jsonObject.getString("departureDate") + "-" + jsonObject.getString("returnDate"));
                // The same departure-return string is shown in time and kept in itemData for the
                // QR code screen.
                itemData=jsonObject.getString("departureDate") + "-" + jsonObject.getString("returnDate");
                itemName=jsonObject.getString("name");
                LogUtil.e( jsonObject.getString("report"));
                // Each element of list is one day, and its index i becomes the 1-based day number
                // on city rows.
                JSONArray array = JSONArray.parseArray(jsonObject.get("list").toString());
                // count always equals data.size(), so each add(count, site) appends. Rows keep the
                // order they are built in: for each day, cities, scenery, hotels, shopping,
                // breakfast, lunch, dinner, then venues.
                int count = 0;
                for(int i=0;i<array.size();i++){
                    // 每天的第一条城市记录标记为当天开头，之后的条目沿用该标记
                    boolean isDay = true;
                    JSONObject dayJson = JSONObject.parseObject(array.get(i).toString());
                    JSONArray siteList = JSONArray.parseArray(dayJson.getString("siteList"));
                    for(int j=0;j<siteList.size();j++){
                        site = new RouteDetailsInfo();
                        JSONObject site_json = JSONObject.parseObject(siteList.get(j).toString());
                        // Type codes 0 to 7 tag the row kind for the adapter, in the same order as
                        // the lists read here.
                        site.setType("0");
                        // Only the first city of a day gets isCity true. For cities A and B, A is
                        // true and B false, and every later row of that day is false. If a day has
                        // no cities, isDay stays true for all its other rows.
                        site.setIsCity(isDay);
                        // Only city rows get a day number; for i = 0 it is "1".
                        site.setDay((i+1) + "");
                        site.setName(site_json.getString("city"));
                        // The remark is read from the response key remake.
                        site.setRemark(site_json.getString("remake"));
                        site.setDate(site_json.getString("time"));
                        data.add(count,site);
                        count++;
                        isDay = false;
                    }
                    // Scenery, hotel and shopping rows carry the same fields: arrival and leaving
                    // sign-in types and values, depart and return dates, remark and id.
                    JSONArray sceneryList = JSONArray.parseArray(dayJson.getString("sceneryList"));
                    for(int j=0;j<sceneryList.size();j++){
                        site = new RouteDetailsInfo();
                        JSONObject site_json = JSONObject.parseObject(sceneryList.get(j).toString());
                        site.setType("1");
                        site.setIsCity(isDay);
                        site.setName(site_json.getString("name"));
                        site.setSignArriveType(site_json.getString("signArriveType"));
                        site.setSignLeaveType(site_json.getString("signLeaveType"));
                        site.setSignArriveValue(site_json.getString("signArriveValue"));
                        site.setSignLeaveValue(site_json.getString("signLeaveValue"));
                        site.setDepartDate(site_json.getString("departDate"));
                        site.setReturnDate(site_json.getString("returnDate"));
                        site.setRemark(site_json.getString("remake"));
                        site.setId(site_json.getString("id"));
                        data.add(count,site);
                        count++;
                    }

                    JSONArray hostel = JSONArray.parseArray(dayJson.getString("hotelList"));
                    for(int k=0;k<hostel.size();k++){
                        site = new RouteDetailsInfo();
                        JSONObject site_json = JSONObject.parseObject(hostel.get(k).toString());
                        site.setType("2");
                        site.setIsCity(isDay);
                        site.setName(site_json.getString("name"));
                        site.setSignArriveType(site_json.getString("signArriveType"));
                        site.setSignLeaveType(site_json.getString("signLeaveType"));
                        site.setSignArriveValue(site_json.getString("signArriveValue"));
                        site.setSignLeaveValue(site_json.getString("signLeaveValue"));
                        site.setDepartDate(site_json.getString("departDate"));
                        site.setReturnDate(site_json.getString("returnDate"));
                        site.setRemark(site_json.getString("remake"));
                        site.setId(site_json.getString("id"));
                        data.add(count,site);
                        count++;
                    }

                    JSONArray shopping = JSONArray.parseArray(dayJson.getString("shoppingList"));
                    for(int m=0;m<shopping.size();m++){
                        site = new RouteDetailsInfo();
                        JSONObject site_json = JSONObject.parseObject(shopping.get(m).toString());
                        site.setType("3");
                        site.setIsCity(isDay);
                        site.setName(site_json.getString("name"));
                        site.setSignArriveType(site_json.getString("signArriveType"));
                        site.setSignLeaveType(site_json.getString("signLeaveType"));
                        site.setSignArriveValue(site_json.getString("signArriveValue"));
                        site.setSignLeaveValue(site_json.getString("signLeaveValue"));
                        site.setDepartDate(site_json.getString("departDate"));
                        site.setReturnDate(site_json.getString("returnDate"));
                        site.setRemark(site_json.getString("remake"));
                        site.setId(site_json.getString("id"));
                        data.add(count,site);
                        count++;
                    }
                    JSONArray breakfastList = JSONArray.parseArray(dayJson.getString("breakfastList"));
                    for(int j=0;j<breakfastList.size();j++){
                        site = new RouteDetailsInfo();
                        JSONObject site_json = JSONObject.parseObject(breakfastList.get(j).toString());
                        site.setType("4");
                        site.setIsCity(isDay);
                        // Meal rows use a fixed label as the name and put the server's name into
                        // the remark.
                        site.setName("早餐");
                        site.setRemark(site_json.getString("name"));
                        data.add(count,site);
                        count++;
                    }
                    JSONArray lunchList = JSONArray.parseArray(dayJson.getString("lunchList"));
                    for(int j=0;j<lunchList.size();j++){
                        site = new RouteDetailsInfo();
                        JSONObject site_json = JSONObject.parseObject(lunchList.get(j).toString());
                        site.setType("5");
                        site.setIsCity(isDay);
                        site.setName("午餐");
                        site.setRemark(site_json.getString("name"));
                        data.add(count,site);
                        count++;
                    }
                    JSONArray dinnerList = JSONArray.parseArray(dayJson.getString("dinnerList"));
                    for(int j=0;j<dinnerList.size();j++){
                        site = new RouteDetailsInfo();
                        JSONObject site_json = JSONObject.parseObject(dinnerList.get(j).toString());
                        site.setType("6");
                        site.setIsCity(isDay);
                        site.setName("晚餐");
                        site.setRemark(site_json.getString("name"));
                        data.add(count,site);
                        count++;
                    }
                    // Venue rows carry only a name and a remark, with no sign-in fields or id.
                    JSONArray venuesList = JSONArray.parseArray(dayJson.getString("venuesList"));
                    for(int j=0;j<venuesList.size();j++){
                        site = new RouteDetailsInfo();
                        JSONObject site_json = JSONObject.parseObject(venuesList.get(j).toString());
                        site.setType("7");
                        site.setIsCity(isDay);
                        site.setName(site_json.getString("name"));
                        site.setRemark(site_json.getString("remake"));
                        data.add(count,site);
                        count++;
                    }
                }

                // Both branches hide the emergency icon; the state checks below then set its final
                // visibility.
                if(Utils.isnotNull(MyApplication.propertiesmap.get("projectType"))&&"1".equals(MyApplication.propertiesmap.get("projectType")+"")){
                    image_emergency.setVisibility(View.GONE);
                }else {
                    image_emergency.setVisibility(View.GONE);
                }
                //按出团状态设置一键报警和应急按钮
                if (current_state == ROUTEALREADY) {
                    // History tours hide both icons. Every other state shows both here, and the
                    // checks below may hide the alarm icon again.
                    image_police.setVisibility(View.GONE);
                    image_emergency.setVisibility(View.GONE);//历史出团不能发送应急消息
                } else {
                    image_police.setVisibility(View.VISIBLE);
                    image_emergency.setVisibility(View.VISIBLE);
                }


                //一键报警
                if (current_state == ROUTEWILL) {
                    // For upcoming tours the alarm icon stays only when report is "0"; any other
                    // value, or a missing report, hides it.
                    if ("0".equals(jsonObject.getString("report"))) {
                        image_police.setVisibility(View.VISIBLE);
                    } else {
                        image_police.setVisibility(View.GONE);
                    }
                }

                // Ongoing tours keep the emergency icon visible and follow the same report rule
                // for the alarm icon.
                if (current_state == ROUTENOW) {
                    image_emergency.setVisibility(View.VISIBLE);
                    if ("0".equals(jsonObject.getString("report"))) {
                        image_police.setVisibility(View.VISIBLE);
                    } else {
                        image_police.setVisibility(View.GONE);
                    }
                }

                //false 仍然可以一键报警 true 已经完成一键报警 不能再次上报
                if (((MyApplication)getApplication()).isIdUse()) {
                    // This check runs last, so once guideToPolice has set the flag, the alarm icon
                    // stays hidden whatever the tour state or report value.
                    image_police.setVisibility(View.GONE);
                }
                // The adapter receives the newly built list and is then redrawn.
                adapter.setDataList(data);
                adapter.notifyDataSetChanged();


            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e(e.toString());
            }
        });

    }

    /**
     * Binds the views and sets which action rows are visible; because it reads source, onCreate
     * must set source first.
     */
    private void init(){
        image_emergency= (ImageView) findViewById(R.id.image_emergency);
        image_emergency.setOnClickListener(this);
        image_police= (ImageView) findViewById(R.id.image_police);
        image_police.setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exit();
            }
        });
        TextView back_title = (TextView) findViewById(R.id.header_title);
        back_title.setText("行程详情");
        name = (TextView) findViewById(R.id.details_name);
        warn = (ImageView) findViewById(R.id.details_warn);
        team_state = (TextView) findViewById(R.id.details_team_state);
        receive_state = (TextView) findViewById(R.id.details_receive_state);
        time = (TextView) findViewById(R.id.details_time);
        day = (TextView) findViewById(R.id.details_day);
        listView = (ListView) findViewById(R.id.details_listView);
        details_code = (RelativeLayout) findViewById(R.id.details_code);
        details_complain = (RelativeLayout) findViewById(R.id.details_complain);
        details_team = (RelativeLayout) findViewById(R.id.details_team);
        details_report = (RelativeLayout) findViewById(R.id.details_report);

        //来自接待页面就不应该有日情上报接口
        if(source == GUIDE){
            // Guide users see the report and QR rows; company users lose the report and complaint
            // rows.
            details_report.setVisibility(View.VISIBLE);
            details_code.setVisibility(View.VISIBLE);
        }
        else{
            details_report.setVisibility(View.GONE);
            details_complain.setVisibility(View.GONE);

        }

        // This projectType check runs after the source check and alone decides the report row. The
        // row is shown when projectType is "1" and hidden otherwise, for guides and companies
        // alike.
        if(Utils.isnotNull(MyApplication.propertiesmap.get("projectType"))&&"1".equals(MyApplication.propertiesmap.get("projectType")+"")){
            details_report.setVisibility(View.VISIBLE);
        }else {
            details_report.setVisibility(View.GONE);
        }


        details_code.setOnClickListener(this);
        details_complain.setOnClickListener(this);
        details_team.setOnClickListener(this);
        details_report.setOnClickListener(this);
        // The adapter is created here with the Intent type, before setData fills it.
        setAdapter();
        //判断是否是日情状态
        boolean showWarn = getIntent().getBooleanExtra("isWarn",false);
        // A warning tour gets the warning icon and a red name.
        if(showWarn){
            warn.setImageResource(R.mipmap.route_item_warn);
            name.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_police://一键报警

                // Both callbacks of guideToPolice dismiss this dialog.
                progressDialog.show();
                guideToPolice();
                break;
            case R.id.image_emergency://应急事件
                Intent intent_emergency = new Intent(this, Activity_GuideEmergency.class);
                intent_emergency.putExtra("itemId", itemId);
                intent_emergency.putExtra("type", type);
                intent_emergency.putExtra("managerId", manageId);
                goToOtherClass(intent_emergency);
                break;
            case R.id.details_code://二维码
                Intent intent_code = new Intent(this,CodeActivity.class);
                intent_code.putExtra("itemId",itemId);
                intent_code.putExtra("type",type);
                // itemData, itemName and days come from setData's response, so they hold their
                // initial values if the response has not arrived yet.
                intent_code.putExtra("itemData",itemData);
                intent_code.putExtra("itemName",itemName);
                intent_code.putExtra("days",days);
                intent_code.putExtra("guideName",guideName);
                goToOtherClass(intent_code);
                break;
            case R.id.details_team://团队详情
                Intent intent_team = new Intent(this,TeamDetailsActivity.class);
                intent_team.putExtra("itemId",itemId);
                intent_team.putExtra("type",type);
                intent_team.putExtra("managerId",manageId);
                goToOtherClass(intent_team);
                break;
            case R.id.details_complain://游客投诉
                Intent intent = new Intent(this,CommentsAndComplaintsActivity.class);
                intent.putExtra("itemId",itemId);
                intent.putExtra("type",type);
                goToOtherClass(intent);
                break;
            case R.id.details_report://日情上报
                // Only ongoing tours can be reported; any other tour gets a toast instead.
                if(current_state == ROUTENOW){
                    // Inside this branch current_state is ROUTENOW, so the ongoing label is always
                    // sent.
                    String state = current_state == ROUTENOW ? "正在出团" : current_state == ROUTEWILL ? "即将出团" : "历史出团";
                    Intent intent_report = new Intent(this, Activity_GuideReport.class);
                    intent_report.putExtra("routeState",state);
                    // The header texts are forwarded exactly as they currently read on screen.
                    intent_report.putExtra("name",name.getText().toString());
                    intent_report.putExtra("receive_state",receive_state.getText().toString());
                    intent_report.putExtra("day",day.getText().toString());
                    intent_report.putExtra("time",time.getText().toString());
                    intent_report.putExtra("itemId", itemId);
                    intent_report.putExtra("type", type);
                    intent_report.putExtra("managerId", manageId);
                    intent_report.putExtra("iswarn",isWarn);
                    goToOtherClass(intent_report);
                }
                else
                    ShowToast.showText(this,"该行程不能日情上报");
                break;
        }
    }

    /**
     * Sends the one-key alarm. On a success status it sets the application flag that setData
     * checks, so later itinerary loads keep the alarm icon hidden, and it shows the server's msg.
     * A non-success status or an error only closes the dialog and leaves the icon visible.
     */
    public void guideToPolice() {
        WebserviceImpl impl = new WebserviceImpl();
        impl.personateSave(manageId, itemId, type, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                JSONObject jsonObject = JSONObject.parseObject(result);
                if(jsonObject.getString("status").equals("success")){
                    ((MyApplication)getApplication()).setIdUse(true);
                    image_police.setVisibility(View.GONE);
                    Toast.makeText(RouteDetailsActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Creates the adapter only on the first call; any later call only redraws the existing one.
     */
    private void setAdapter(){
        if(adapter == null){
            adapter = new RouteDetailsAdapter(this,listView,type);
            listView.setAdapter(adapter);
        }
        else{
            adapter.notifyDataSetChanged();
        }
    }
}
