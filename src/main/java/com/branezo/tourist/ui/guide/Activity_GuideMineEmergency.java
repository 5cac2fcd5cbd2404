/*
 * Shows a three-tab emergency event screen with a ViewPager holding FragmentEmergencyEventAll,
 * FragmentEmergencyEventNor and FragmentEmergencyEventAlready. Header TextViews and a sliding
 * bottom-line image mark the selected tab. Tab taps and page swipes both recolour the headers and
 * update currIndex, which the page listener uses as the starting point of the line animation.
 * sendBroadCastToChild turns a JSON array into ModerInfo objects and delivers them, with a total,
 * through LocalBroadcastManager under an action chosen by its flag.
 */
package com.branezo.tourist.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.guide.fragment.emergency.FragmentEmergencyEventAll;
import com.branezo.tourist.ui.guide.fragment.emergency.FragmentEmergencyEventAlready;
import com.branezo.tourist.ui.guide.fragment.emergency.FragmentEmergencyEventNor;
import com.branezo.tourist.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：导游应急事件页面
 */

public class Activity_GuideMineEmergency extends BaseActivity{

    private TextView route_now_tours,route_will_tours,route_already_tours;
    private ImageView route_bottom_line;
    private ViewPager route_viewPage;

    private FragmentEmergencyEventAll fragmentAll;
    private FragmentEmergencyEventNor fragmentNor;
    private FragmentEmergencyEventAlready fragmentAlready;

    /**
     * The order of items here must match textViews and the click-listener indices 0 to 2, because
     * a single index selects the page, the header colour and the line position.
     */
    private ArrayList<Fragment> fragments=new ArrayList<>();
    private List<TextView> textViews=new ArrayList<>();

    // 当前选中页的索引
    private int currIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidemineemergency);
        init();
        initViewPager();
    }

    /**
     * 初始化控件
     */
    private void init(){
        route_now_tours= (TextView) findViewById(R.id.route_now_tours);
        route_will_tours= (TextView) findViewById(R.id.route_will_tours);
        route_already_tours= (TextView) findViewById(R.id.route_already_tours);
        route_bottom_line= (ImageView) findViewById(R.id.route_bottom_line);
        route_viewPage= (ViewPager) findViewById(R.id.route_viewPage);

        // Each header passes its tab position to the listener, and that position is used directly
        // as the ViewPager item.
        route_now_tours.setOnClickListener(new MyOnClickListener(0));
        route_will_tours.setOnClickListener(new MyOnClickListener(1));
        route_already_tours.setOnClickListener(new MyOnClickListener(2));

        // The add order sets the index that changeTextColor compares against: 0, 1 and 2 are the
        // first, second and third headers.
        textViews.add(route_now_tours);textViews.add(route_will_tours);textViews.add(route_already_tours);

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.header_title)).setText("应急事件");
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager(){
        fragmentAll=new FragmentEmergencyEventAll();
        fragmentNor=new FragmentEmergencyEventNor();
        fragmentAlready=new FragmentEmergencyEventAlready();

        fragments.add(fragmentAll);
        fragments.add(fragmentNor);
        fragments.add(fragmentAlready);

        route_viewPage.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),fragments));
        // Swipes are reported through this listener, which slides the line and recolours the
        // headers.
        route_viewPage.setOnPageChangeListener(new MyOnPageChangeListener());
        route_viewPage.setCurrentItem(0);

    }

    /**
     * 修改text颜色
     */
    private void changeTextColor(int index){
        // Only the header whose position equals index is coloured dodgerblue; every other header
        // is set to darkgrey, so exactly one tab appears selected for an index from 0 to 2.
        for (int i=0;i<textViews.size();i++){
            if (i==index){
                textViews.get(i).setTextColor(getResources().getColor(R.color.dodgerblue));
            }else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.darkgrey));
            }
        }
    }

    /** 传值及设置值 **/
    public void sendBroadCastToChild(int flag,JSONArray jsonArray,String total) {
        // Each element is re-parsed as an object. Its remark becomes the content and its date
        // becomes the time, stateType is always "1" and reception is always false.
        ArrayList<ModerInfo> dataList=new ArrayList<>();
        for (int i=0;i<jsonArray.size();i++){
            JSONObject obj=JSONObject.parseObject(jsonArray.get(i).toString());
            ModerInfo info=new ModerInfo();
            info.setName(obj.getString("name"));
            info.setContent(obj.getString("remark"));
            info.setItemId(obj.getString("itemId"));
            info.setState(obj.getString("state"));
            info.setType(obj.getString("type"));
            info.setStateType("1");
            // The warning flag is computed from the fixed state type "1" and the element's type.
            info.setIsWarn(StringUtils.isWarn(info.getStateType(), info.getType()));
            info.setIsReception(false);
            info.setTime(obj.getString("date"));
            dataList.add(info);
        }
        Intent intent =new Intent();
        intent.putExtra("data",dataList);
        intent.putExtra("total",total);
        // Flags 1, 2 and 3 choose one of three action strings; any other flag leaves the action
        // unset, and the broadcast is still sent.
        if (flag==1){
            intent.setAction("com.branezo.tourist.ui.guide.fragment.route.fragmentnow.select");
        }else if(flag==2){
            intent.setAction("com.branezo.tourist.ui.guide.fragment.route.fragmentwill.select");
        }else if(flag==3){
            intent.setAction("com.branezo.tourist.ui.guide.fragment.route.fragmentalready.guideselect");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * ViewPager的监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * One third of Constant.W using integer division. If Constant.W were 1080, one is 360, and
         * moving from tab 0 to tab 2 slides the line from 0 to 720.
         */
        private int one = Constant.W / 3;
        @Override
        public void onPageSelected(int index) {
            // The start offset uses currIndex before it is updated, which is why the assignment
            // comes after the animation is built.
            Animation animation = new TranslateAnimation(one * currIndex, one * index, 0, 0);
            currIndex = index;
            // Fill-after keeps the line at the selected tab after the 200 ms slide ends.
            animation.setFillAfter(true);
            animation.setDuration(200);
            route_bottom_line.startAnimation(animation);
            changeTextColor(index);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // setCurrentItem notifies the page listener when the page actually changes, and that
            // listener animates from the old currIndex. Setting the colour and currIndex here
            // keeps both in step even when the tapped tab is already shown.
            route_viewPage.setCurrentItem(index);
            changeTextColor(index);
            currIndex = index;
        }
    }
}
