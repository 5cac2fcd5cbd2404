/*
 * Hosts three route pages in a ViewPager, each backed by its own fragment, with three tab labels
 * and a sliding underline above them. Tapping a label moves the pager. Each page selection slides
 * the underline, recolours the labels and requests that page's item list for the current manager
 * from the web service. The reply is turned into ModerInfo objects and sent by a local broadcast
 * whose action picks which fragment receives it, so the activity never calls the fragments
 * directly. currIndex is shared by the click and page listeners as the underline's start position.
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
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.guide.fragment.route.FragmentAlready;
import com.branezo.tourist.ui.guide.fragment.route.FragmentNow;
import com.branezo.tourist.ui.guide.fragment.route.FragmentWill;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/*路线：正在 就绪 完成*/
public class ThreeActivity extends BaseActivity {

    private TextView route_now_tours, route_will_tours, route_already_tours;//正在 就绪 完成
    private ImageView route_bottom_line;      //底部滚动的横线
    private ViewPager route_viewPage;        //viewPage
    private FragmentNow fragmentNow;
    private FragmentWill fragmentWill;
    private FragmentAlready fragmentAlready;
    /**
     * Order here is the pager's index order: 0 is FragmentNow, 1 FragmentWill, 2 FragmentAlready,
     * matching the indices given to each MyOnClickListener.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(); //自定义Fragment数据源
    /**
     * Labels are added in page order so changeTextColor can highlight a label by page index.
     */
    private List<TextView> textViews = new ArrayList<>();      //TextView的集合-目的为了改变文字颜色

    /**
     * Page the underline currently sits under; onPageSelected uses it as the animation's start
     * before overwriting it.
     */
    private int currIndex = 0; //当前viewPage的位置
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three);

        // init must run first, because initViewPager attaches the adapter to route_viewPage, which
        // init looks up.
        init();

        initViewPager();
    }

    /*初始化*/
    private void init(){
        route_now_tours = (TextView) findViewById(R.id.route_now_tours);
        route_will_tours = (TextView) findViewById(R.id.route_will_tours);
        route_already_tours = (TextView) findViewById(R.id.route_already_tours);
        route_bottom_line = (ImageView) findViewById(R.id.route_bottom_line);
        route_viewPage = (ViewPager) findViewById(R.id.route_viewPage);

        route_now_tours.setOnClickListener(new MyOnClickListener(0));
        route_will_tours.setOnClickListener(new MyOnClickListener(1));
        route_already_tours.setOnClickListener(new MyOnClickListener(2));

        textViews.add(route_now_tours);
        textViews.add(route_will_tours);
        textViews.add(route_already_tours);

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("团队个数，行程天数，服务游客");

    }
    /*初始化数据*/
    private void initViewPager() {
        fragmentNow = new FragmentNow();
        fragmentWill = new FragmentWill();
        fragmentAlready = new FragmentAlready();

        fragments.add(fragmentNow);
        fragments.add(fragmentWill);
        fragments.add(fragmentAlready);

        // The adapter receives the same list, so its order fixes which fragment appears at each
        // position.
        route_viewPage.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        route_viewPage.setOnPageChangeListener(new MyOnPageChangeListener());
        route_viewPage.setCurrentItem(0);  //打开第一页
    }

    /*滚动监听*/
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        /**
         * Each tab is a third of Constant.W wide, so the underline's x offset for page p is p *
         * one; for example W = 1080 gives one = 360.
         */
        private int one = Constant.W.intValue()/3; //横线每页移动的宽度

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // Slides from the old tab to the new one: with one = 360, going from page 0 to page 2
            // animates x from 0 to 720.
            Animation mAnimation = new TranslateAnimation(currIndex * one, one * position, 0, 0);
            currIndex = position;
            // A TranslateAnimation moves only the drawing, not the view, so fillAfter keeps the
            // line at its end position instead of snapping back.
            mAnimation.setFillAfter(true);
            mAnimation.setDuration(200);
            route_bottom_line.startAnimation(mAnimation);
            changeTextColor(position);

            WebserviceImpl webservice = new WebserviceImpl();
            String managerId = ((MyApplication)getApplication()).getManagerId();
            // Page positions 0..2 are sent as the strings "1".."3", and the same 1-based number is
            // passed to sendBroadCastToChild to pick the broadcast action.
            webservice.guideItemList(managerId, position + 1 + "", "1", "10", "", new WebService.HttpResponseListener() {
                @Override
                public void onResult(String result) {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    String total = jsonObject.getString("total");
                    // The list field is turned back into text and reparsed as a JSONArray; total
                    // is passed along as the raw string.
                    sendBroadCastToChild(position+1, JSONArray.parseArray(jsonObject.get("list").toString()), total);
                }

                @Override
                public void onError(Call call, Exception e) {

                }
            });
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /*点击监听*/
    public class MyOnClickListener implements View.OnClickListener{
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Changing the page fires onPageSelected, which animates and loads data; the label
            // colour and currIndex are also set here, so they are right even when the page does
            // not change.
            route_viewPage.setCurrentItem(index);
            changeTextColor(index);
            currIndex = index;
        }
    }


    /*改变颜色*/
    private void changeTextColor(int position){
        // Only the label at position turns dodgerblue and every other turns darkgrey, so a
        // position outside 0..2 greys all three.
        for(int i = 0; i < textViews.size();i++) {
            if(i == position)
                textViews.get(i).setTextColor(getResources().getColor(R.color.dodgerblue));
            else
                textViews.get(i).setTextColor(getResources().getColor(R.color.darkgrey));
        }
    }

    /*向fragment中投放数据*/
    public void sendBroadCastToChild(int position, JSONArray list, String total) {
        ArrayList<ModerInfo> arrayList = new ArrayList<>();
        // Each element is reparsed into its own JSONObject and copied field by field; remark
        // becomes the content and status becomes the state type.
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = JSONObject.parseObject(list.get(i).toString());
            ModerInfo moderInfo = new ModerInfo();
            moderInfo.setName(jsonObject.getString("name"));
            moderInfo.setContent(jsonObject.getString("remark"));
            moderInfo.setItemId(jsonObject.getString("itemId"));
            moderInfo.setState(jsonObject.getString("state"));
            moderInfo.setType(jsonObject.getString("type"));
            moderInfo.setStateType(jsonObject.getString("status"));
            // Derived from the state type and type set just above, so it must come after those two
            // setters.
            moderInfo.setIsWarn(StringUtils.isWarn(moderInfo.getStateType(), moderInfo.getType()));
            moderInfo.setIsReception(false);
            moderInfo.setTime(jsonObject.getString("date"));

            arrayList.add(moderInfo);
        }

        Intent intent = new Intent();
        // ArrayList is Serializable, so the whole list travels in the Intent under "data", with
        // "total" beside it.
        intent.putExtra("data", arrayList);
        intent.putExtra("total", total);
        // Positions 1, 2 and 3 select the FragmentNow, FragmentWill and FragmentAlready actions.
        // The third ends in .guideselect rather than .select, and its receiver must register that
        // exact string. Any other value leaves the action unset.
        if(position == 1)
            intent.setAction("com.branezo.tourist.ui.guide.fragment.route.fragmentnow" + ".select");
        else if(position == 2)
            intent.setAction("com.branezo.tourist.ui.guide.fragment.route.fragmentwill" + ".select");
        else if(position == 3)
            intent.setAction("com.branezo.tourist.ui.guide.fragment.route.fragmentalready" + ".guideselect");

        // LocalBroadcastManager delivers only within this app's process, to receivers registered
        // with it for the matching action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
