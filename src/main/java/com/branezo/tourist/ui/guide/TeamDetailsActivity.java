/*
 * Shows a three-tab team details screen. A ViewPager holds the team, tourist and enforcement
 * fragments in that order, and three header texts switch between them. Tapping a header or swiping
 * both end in changeTextColor, which highlights the selected tab, while onPageSelected slides the
 * underline image from the previous tab to the new one. The manager id, item id and type read in
 * onCreate are exposed through getters and can be replaced through setters.
 */
package com.branezo.tourist.ui.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.guide.fragment.team.FragmentEnforce;
import com.branezo.tourist.ui.guide.fragment.team.FragmentTeam;
import com.branezo.tourist.ui.guide.fragment.team.FragmentTourist;

import java.util.ArrayList;
import java.util.List;

public class TeamDetailsActivity extends BaseActivity{
    private TextView team,tourist,enforce;
    private String managerId;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();//存储每个fragment页面
    private ViewPager viewPager;
    private FragmentEnforce fragmentEnforce;
    private FragmentTeam fragmentTeam;
    private FragmentTourist fragmentTourist;
    /**
     * The order of this list must match the fragment order and the indices given to
     * MyOnClickListener: 0 is team, 1 tourist, 2 enforce.
     */
    private List<TextView> textViews = new ArrayList<TextView>();
    private String itemId,type;//行程id
    private ImageView line;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamdetails);
        managerId = ((MyApplication)getApplication()).getManagerId();
        itemId = getIntent().getStringExtra("itemId");
        type = getIntent().getStringExtra("type");
        // init must run before initViewPager because the pager and line views are bound in init.
        init();
        initViewPager();
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }



    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private void init(){
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView back_title = (TextView) findViewById(R.id.header_title);
        back_title.setText("团队详情");

        team = (TextView) findViewById(R.id.team_details_team);
        tourist = (TextView) findViewById(R.id.team_details_tourist);
        enforce = (TextView) findViewById(R.id.team_details_enforce);
        line = (ImageView) findViewById(R.id.bottom_line);
        viewPager = (ViewPager) findViewById(R.id.team_details_viewPage);
        textViews.add(team);
        textViews.add(tourist);
        textViews.add(enforce);
        team.setOnClickListener(new MyOnClickListener(0));
        tourist.setOnClickListener(new MyOnClickListener(1));
        enforce.setOnClickListener(new MyOnClickListener(2));
    }

    private void initViewPager(){
        fragmentTeam = new FragmentTeam();
        fragmentTourist = new FragmentTourist();
        fragmentEnforce = new FragmentEnforce();
        fragments.add(fragmentTeam);
        fragments.add(fragmentTourist);
        fragments.add(fragmentEnforce);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),fragments));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // With three pages, a limit of 4 keeps every page alive, so switching tabs does not
        // rebuild fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);
    }

    /**
     * Highlights the tab at position and greys the others; a position outside 0 to 2 greys all
     * three.
     */
    private void changeTextColor(int position){
        for(int i=0;i<textViews.size();i++){
            if(i == position)
                textViews.get(i).setTextColor(getResources().getColor(R.color.dodgerblue));
            else
                textViews.get(i).setTextColor(getResources().getColor(R.color.darkgrey));
        }
    }

    public class MyOnClickListener implements View.OnClickListener{
        private int index=0;
        public MyOnClickListener(int i){
            index = i;
        }
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
            changeTextColor(index);
            // Records the tapped index in currIndex, which onPageSelected uses as the underline's
            // starting tab.
            currIndex = index;
        }
    }
    /**
     * Index of the tab the underline sits on; it starts at 0 to match setCurrentItem(0).
     */
    private int currIndex = 0;//当前页卡编号
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        /**
         * One third of Constant.W is the underline step per tab; if Constant.W were 900, one would
         * be 300.
         */
        private int one = Constant.W/3;
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            // Slides from one*currIndex to one*position; with one = 300, going from tab 0 to tab 2
            // moves the line from 0 to 600.
            Animation animation = new TranslateAnimation(one*currIndex,
                    one*position, 0, 0);
            currIndex = position;
            // setFillAfter keeps the line at its end offset, so it does not jump back to the start
            // after 200 ms.
            animation.setFillAfter(true);
            animation.setDuration(200);
            line.startAnimation(animation);
            changeTextColor(position);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {



        }

    }
}
