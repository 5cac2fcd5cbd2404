/*
 * Shows a two-tab screen whose header title depends on an integer mode read from the launching
 * Intent, with the two tabs backed by fragments in a ViewPager. Labels and pager share one index:
 * a label click moves the pager, and each page selection slides an underline image and recolors
 * the labels. currIndex holds the last selected tab and is the start point of every underline
 * slide.
 */
package com.branezo.tourist.ui.enforce;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.enforce.fragment.FragmentAlready;
import com.branezo.tourist.ui.enforce.fragment.FragmentNow;

import java.util.ArrayList;
import java.util.List;

public class EnforceThreeActivity extends BaseActivity {

    public static final int LAW = 0;
    public static final int COMPLAIN = 2;
    public static final int ALARM = 1;

    /**
     * Mode is LAW, ALARM or COMPLAIN; onCreate overwrites it with the Intent's "which" extra,
     * falling back to LAW when the extra is absent.
     */
    private int which = LAW;

    public int getWhich() {
        return which;
    }

    public void setWhich(int which) {
        this.which = which;
    }

    private TextView three_now_tours,three_already_tours;
    private ImageView three_bottom_line;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<TextView> textViews = new ArrayList<>();
    private int currIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enforce_three);
        which = getIntent().getIntExtra("which", LAW);
        init();
    }

    private void init() {
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // Only the three mode constants get a title; any other value leaves the layout's header
        // text unchanged.
        if(which == LAW) {
            ((TextView) findViewById(R.id.header_title)).setText("执法团队数");
        }else if(which == COMPLAIN)
            ((TextView) findViewById(R.id.header_title)).setText("投诉团队数");
        else if(which == ALARM)
            ((TextView) findViewById(R.id.header_title)).setText("告警团队数");
        three_now_tours  = (TextView) findViewById(R.id.three_now_tours);
        three_already_tours  = (TextView) findViewById(R.id.three_already_tours);
        three_bottom_line = (ImageView) findViewById(R.id.three_bottom_line);
        viewPager = (ViewPager) findViewById(R.id.three_viewPage);

        FragmentNow fragmentNow = new FragmentNow();
        FragmentAlready fragmentAlready = new FragmentAlready();

        // Fragments and labels are added in the same order, so position 0 is the "now" tab and 1
        // the "already" tab in both lists, which the click listeners and changeTextColor rely on.
        fragments.add(fragmentNow);
        fragments.add(fragmentAlready);

        textViews.add(three_now_tours);
        textViews.add(three_already_tours);

        three_now_tours.setOnClickListener(new MyOnClickListener(0));
        three_already_tours.setOnClickListener(new MyOnClickListener(1));

        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),fragments));

        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);
    }

    /**
     * Highlights the label at index and greys the rest; an index outside 0..1 greys them all.
     */
    private void changeTextColor(int index){
        for (int i = 0 ; i < textViews.size(); i++){
            if (i == index)
                textViews.get(i).setTextColor(getResources().getColor(R.color.dodgerblue));
            else
                textViews.get(i).setTextColor(getResources().getColor(R.color.darkgrey));
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        public MyOnClickListener(int index){
            this.index = index;
        }
        @Override
        public void onClick(View v) {
            // setCurrentItem runs before currIndex is assigned so that, when the page really
            // changes, onPageSelected still reads the old index as the underline's start point.
            viewPager.setCurrentItem(index);
            changeTextColor(index);
            currIndex = index;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        // 根据屏幕大小，移动线条
        private int one = Constant.W.intValue() / 2;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Slides from the old tab's offset to the new one, e.g. from 0*540 to 1*540 when
            // moving to the second tab; setFillAfter keeps the line drawn at 540 after the 200 ms
            // run, because the animation never moves the view's layout position.
            Animation animation = new TranslateAnimation(currIndex * one, position *one, 0, 0);
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(200);
            three_bottom_line.startAnimation(animation);
            changeTextColor(position);
        }
    }
}
