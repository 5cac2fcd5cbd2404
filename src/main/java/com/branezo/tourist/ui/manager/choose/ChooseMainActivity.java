/*
 * Screen for choosing a trip filter: a travel category from nine radio buttons, a destination, and
 * an arrival/leave date range. reSet seeds the fields and views from ManagerMainActivity's static
 * values. Each category click sets itemType, and for most categories also type and state, which
 * control whether and how the destination row can be picked. The destination comes from a
 * two-choice dialog or from Activity_SelectCity, and the dates come from CaldroidActivity; both
 * return through onActivityResult. Confirm or reset finishes with result code 552146 and the
 * extras regionStartDate, regionEndDate, cityName and itemType.
 */
package com.branezo.tourist.ui.manager.choose;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branezo.tourist.Config;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.ui.manager.choose.calendar.CaldroidActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.dialog.ShowToast;
import com.branezo.tourist.view.selectcity.Activity_SelectCity;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择,期望抵达/离开时间
 * 游客类型选择,目标/前往  国家/城市
 */
public class ChooseMainActivity extends BaseActivity implements View.OnClickListener {
    private static LinearLayout time_ll;
    private TextView to_countries_or_city, time_leave, time_of_arrival;
    private Button choose_reset, choose_sure;
    private ImageView header_back;
    private RadioButton entry_the_territory, outside_the_city,
            outside_the_territory, to_city_tourism,
            to_taiwan, to_Russia, to_domestic, outside_go_abroad, to_gang;
    /**
     * Order matters: positions passed to setRadioButtonCheckedState index this list. They are 0
     * to_city_tourism, 1 entry_the_territory, 2 outside_the_city, 3 outside_the_territory, 4
     * to_taiwan, 5 to_Russia, 6 to_domestic, 7 outside_go_abroad and 8 to_gang.
     */
    private List<RadioButton> radioBtnList;
    /**
     * Request code for the CaldroidActivity date picker, checked in onActivityResult.
     */
    private static final int TIME = 6;
    private String[] areaGang={"香港","澳门"};
    /**
     * Becomes true once a category that needs a picked destination is chosen. While it is false,
     * tapping the destination row only shows a toast.
     */
    private boolean state = false;
    private Intent intent;
    /**
     * Current filter values, seeded in reSet and written back into the result intent on confirm.
     */
    private String itemType = "", cityName = "", regionStartDate = "", regionEndDate = "";
    /**
     * Category numbers. One less than each gives both the radio position and the type sent to the
     * city picker; for example, OUTSIDECITY-1 = 1 for entry.
     */
    private static int INTERRITORY = 1,
            OUTSIDECITY = 2,
            OUTSIDETERRITORY = 3,
            DOMESTIC = 4,
            OUTSIDEABROAD = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_main);
        // initView must run first, because reSet writes into the views it looks up.
        initView();
        reSet();
    }
    public void initView(){
        time_ll=(LinearLayout) findViewById(R.id.time_ll);
        time_ll.setOnClickListener(this);
        time_leave=(TextView) findViewById(R.id.time_leave);
        time_of_arrival=(TextView) findViewById(R.id.time_of_arrival);
        to_countries_or_city=(TextView) findViewById(R.id.to_countries_or_city);
        to_countries_or_city.setOnClickListener(this);
        choose_reset=(Button) findViewById(R.id.choose_reset);
        choose_reset.setOnClickListener(this);
        choose_sure=(Button) findViewById(R.id.choose_sure);
        choose_sure.setOnClickListener(this);
        header_back=(ImageView) findViewById(R.id.header_back);
        header_back.setOnClickListener(this);
        to_city_tourism = (RadioButton) findViewById(R.id.to_city_tourism);//境内城市旅游
        to_city_tourism.setOnClickListener(this);
        to_city_tourism.setText(Config.CITY);
        entry_the_territory = (RadioButton) findViewById(R.id.entry_the_territory);//入境入关
        entry_the_territory.setOnClickListener(this);
        outside_the_city = (RadioButton) findViewById(R.id.outside_the_city);//出境城市旅游
        outside_the_city.setOnClickListener(this);
        outside_the_city.setText(Config.CITYWAI);
        outside_the_territory = (RadioButton) findViewById(R.id.outside_the_territory);//出境出关
        outside_the_territory.setOnClickListener(this);
        to_taiwan = (RadioButton) findViewById(R.id.to_taiwan);//去往台湾
        to_taiwan.setOnClickListener(this);
        to_Russia=(RadioButton)findViewById(R.id.to_Russia);//去往俄罗斯
        to_Russia.setOnClickListener(this);
        to_domestic = (RadioButton) findViewById(R.id.to_domestic);
        to_domestic.setOnClickListener(this);
        outside_go_abroad = (RadioButton) findViewById(R.id.outside_go_abroad);
        outside_go_abroad.setOnClickListener(this);
        to_gang = (RadioButton) findViewById(R.id.to_gang);
        to_gang.setOnClickListener(this);
        radioBtnList = new ArrayList<>();
        radioBtnList.add(to_city_tourism);
        radioBtnList.add(entry_the_territory);
        radioBtnList.add(outside_the_city);
        radioBtnList.add(outside_the_territory);
        radioBtnList.add(to_taiwan);
        radioBtnList.add(to_Russia);
        radioBtnList.add(to_domestic);
        radioBtnList.add(outside_go_abroad);
        radioBtnList.add(to_gang);
    }
    //重新赋值
    public void reSet(){
        // Copies the previously applied filter from ManagerMainActivity's static fields, so the
        // screen reopens showing it.
        itemType =ManagerMainActivity.itemType;
        cityName =ManagerMainActivity.cityName;
        regionStartDate =ManagerMainActivity.regionStartDate;
        regionEndDate =ManagerMainActivity.regionEndDate;
        // Dates are shown only when both are non-empty; otherwise onResume fills in placeholder
        // text.
        if(Utils.isnotNull(regionStartDate) && Utils.isnotNull(regionEndDate)){
            time_of_arrival.setText(regionStartDate);
            time_leave.setText(regionEndDate);
        }
        // Each itemType branch mirrors the matching click case in onClick, so positions and type
        // values must stay in step with it. The mapping is internal 0, entry 1, external 2, exit
        // 3, inlandIy 4, partida 5 and gang 6.
        if(Utils.isnotNull(itemType)){
            if(itemType.equals("internal")){//境内
                type=0;
                setRadioButtonCheckedState(INTERRITORY-1);//获取境内城市旅游，
                to_countries_or_city.setText(Config.CITYNAME);
                to_countries_or_city.setClickable(false);
            }else if(itemType.equals("entry")){//入境
                setRadioButtonCheckedState(1);
                state=true;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
                type=OUTSIDECITY-1;
            }else if(itemType.equals("external")){//出境
                setRadioButtonCheckedState(2);
                state=true;
                type=2;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
            }else if(itemType.equals("exit")) {//出境出关
                setRadioButtonCheckedState(3);
                state=true;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
                type=3;
            }else if(itemType.equals("taiwan")){//去往台湾
                setRadioButtonCheckedState(4);
                to_countries_or_city.setText("台湾");
                to_countries_or_city.setClickable(false);
            }else if(itemType.equals("toRussia")){//去往俄罗斯
                setRadioButtonCheckedState(5);
                to_countries_or_city.setText("俄罗斯");
                to_countries_or_city.setClickable(false);
            }else if(itemType.equals("inlandIy")){//国内
                setRadioButtonCheckedState(6);
                type=4;
                state=true;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
            }else if(itemType.equals("partida")){//出境
                setRadioButtonCheckedState(7);
                type=5;
                state=true;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
            }else if(itemType.equals("gang")){//港澳
                setRadioButtonCheckedState(8);
                type=6;
                state=true;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
            }
        }
        // A saved city name replaces whatever destination text the branch above set.
        if(Utils.isnotNull(cityName)){
            to_countries_or_city.setText(cityName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;//===========================================================境内城市旅游
            // Domestic city tourism uses a fixed destination from Config and disables the row, so
            // no picker opens for it.
            case R.id.to_city_tourism:
                setRadioButtonCheckedState(INTERRITORY-1);//获取境内城市旅游，
                itemType="internal";
                to_countries_or_city.setText(Config.CITYNAME);
                to_countries_or_city.setClickable(false);
                break;//===========================================================入境入关
            // Categories that need a picked destination set state, type and the placeholder text,
            // and make the destination row clickable again.
            case R.id.entry_the_territory:
                setRadioButtonCheckedState(OUTSIDECITY-1);
                itemType="entry";
                state=true;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
                type=OUTSIDECITY-1;
                break;//===========================================================出境城市旅游
            case R.id.outside_the_city:
                setRadioButtonCheckedState(OUTSIDETERRITORY-1);
                itemType="external";
                state=true;
                type=OUTSIDETERRITORY-1;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
                break;//===========================================================出境出关
            case R.id.outside_the_territory:
                setRadioButtonCheckedState(3);
                itemType="exit";
                state=true;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
                type=3;
                break;//===========================================================去往台湾
            case R.id.to_taiwan:
                setRadioButtonCheckedState(4);
                itemType="taiwan";
                to_countries_or_city.setText("台湾");
                to_countries_or_city.setClickable(false);
                break;//===========================================================去往俄罗斯
            case R.id.to_Russia:
                setRadioButtonCheckedState(5);
                itemType="toRussia";
                to_countries_or_city.setText("俄罗斯");
                to_countries_or_city.setClickable(false);
                break;
            case R.id.to_gang:
                setRadioButtonCheckedState(8);
                itemType = "gang";
                state = true;
                type = 6;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
                break;
            case R.id.to_domestic://国内
                setRadioButtonCheckedState(6);
                itemType="inlandIy";
                type=4;
                state=true;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
                break;//===========================================================出境
            case R.id.outside_go_abroad:
                setRadioButtonCheckedState(7);
                itemType="partida";
                type=5;
                state=true;
                to_countries_or_city.setText("前往国家/城");
                to_countries_or_city.setClickable(true);
                break;
            case R.id.to_countries_or_city://====================================================选择城市
                LogUtil.e("城市");
                // Without a category that sets state, the row only asks the user to pick an option
                // above first.
                if(state==true){
                    // Type 6 (gang) offers two fixed choices in a dialog and copies the tapped
                    // label into the destination row. Any other type opens Activity_SelectCity
                    // with the type as an extra and request code 110.
                    if(type==6){
                        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.show();
                        // The window's content is replaced only after show(), once the dialog has
                        // been created, so the custom layout supplies tv_xg and tv_aom.
                        Window window = alertDialog.getWindow();
                        window.setContentView(R.layout.activity_choose_dialog);
                        final TextView tv_xg=(TextView) window.findViewById(R.id.tv_xg);
                        tv_xg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                to_countries_or_city.setText(tv_xg.getText());
                                alertDialog.dismiss();
                            }
                        });
                        final TextView tv_aom=(TextView) window.findViewById(R.id.tv_aom);
                        tv_aom.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                to_countries_or_city.setText(tv_aom.getText());
                                alertDialog.dismiss();
                            }
                        });
                    }else {
                        intent = new Intent(ChooseMainActivity.this, Activity_SelectCity.class);
                        intent.putExtra("type",type);
                        startActivityForResult(intent, 110);
                    }
                }else {
                    ShowToast.showText(ChooseMainActivity.this,"请先选择以上选项");
                }
                break;//===================================================期望抵达/离开时间========
            case R.id.time_ll:
                LogUtil.e("选择时间");
                // The picked range comes back in onActivityResult under request code TIME.
                intent=new Intent(ChooseMainActivity.this,CaldroidActivity.class);
                startActivityForResult(intent,TIME);
                break;//===========================================确定,重置===============================
            case R.id.choose_sure:
                LogUtil.e("确定");
                regionStartDate =time_of_arrival.getText().toString().trim();//开始
                regionEndDate =time_leave.getText().toString().trim();//结束
                cityName=to_countries_or_city.getText().toString().trim();//城市
                // Both dates count as unset only when both still hold placeholder text. For
                // example, 抵达日期 and 离开日期 from onResume become empty strings, but if only one side
                // is a placeholder, both texts are sent unchanged.
                if(regionStartDate.contains("抵达") && regionEndDate.contains("离开")){
                    regionStartDate ="";regionEndDate = "";
                }
                // The destination placeholder is sent as an empty name; fixed names such as 台湾 are
                // sent as shown.
                if("前往国家/城".equals(cityName)){
                    cityName="";
                }
                intent=new Intent();
                intent.putExtra("regionStartDate", regionStartDate);
                intent.putExtra("regionEndDate", regionEndDate);
                intent.putExtra("cityName", cityName);
                intent.putExtra("itemType",itemType);
                // Result code 552146 carries the four filter extras back to the caller.
                setResult(552146,intent);
                finish();
                break;
            case R.id.choose_reset:
                LogUtil.e("重置");
                // Reset unchecks every category, clears state and the texts, then returns the same
                // result code with all four extras empty, so the caller drops the filter at once.
                for(int i=0;i<radioBtnList.size();i++){
                    radioBtnList.get(i).setChecked(false);
                }
                state=false;
                to_countries_or_city.setText("前往国家/城");
                time_of_arrival.setText("抵达时间");
                time_leave.setText("离开时间");
                intent=new Intent();
                intent.putExtra("regionStartDate", "");
                intent.putExtra("regionEndDate", "");
                intent.putExtra("cityName", "");
                intent.putExtra("itemType","");
                setResult(552146,intent);
                finish();
                break;
        }
    }
    //RadioButton设置是否选中===========================================================================
    public void setRadioButtonCheckedState(int position) {
        for (int i = 0; i < radioBtnList.size(); i++) {
            if (position == i) {
                radioBtnList.get(i).setChecked(true);
            } else {
                radioBtnList.get(i).setChecked(false);
            }
        }
    }
    //回调==========================================================================
    private String startDate="",endDate="";
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only result 552140 for dates and 552145 for a city are handled; any other result leaves
        // the screen unchanged.
        if(requestCode==TIME){
            if(resultCode==552140){//时间
                startDate=data.getStringExtra("startDate");
                endDate=data.getStringExtra("endDate");
                LogUtil.e(startDate+"---"+endDate);
                time_of_arrival.setText(startDate);
                time_leave.setText(endDate);
            }
        }else if(requestCode == 110){
            if(resultCode == 552145) {//城市
                region = data.getStringExtra("region");
                to_countries_or_city.setText(region);
            }
        }
    }
    private String region="";
    @Override
    protected void onResume(){
        super.onResume();
        // onActivityResult runs before onResume, so a range just picked is already in startDate
        // and endDate and keeps its text. Placeholders appear only when neither the picker nor the
        // seeded filter gave any date.
        if(!Utils.isnotNull(startDate) && !Utils.isnotNull(endDate) && !Utils.isnotNull(regionEndDate) && !Utils.isnotNull(regionStartDate)){
            time_of_arrival.setText("抵达日期");
            time_leave.setText("离开日期");
        }
    }
    /**
     * Destination kind sent to Activity_SelectCity as the type extra; the value 6 switches to the
     * two-choice dialog instead.
     */
    private int type=0;
}
