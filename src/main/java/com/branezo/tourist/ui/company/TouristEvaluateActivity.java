/*
 * Holds two review fragments in a ViewPager, with two tab labels and an underline image below
 * them. Tapping a label and swiping both change the page; every page change runs onPageSelected,
 * which slides the underline from the previous tab to the new one and recolours the labels.
 * currIndex is shared by the click and page-change listeners and records which tab the underline
 * currently sits under.
 */
package com.branezo.tourist.ui.company;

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
import com.branezo.tourist.ui.company.fragment.evaluate.FragmentAlready;
import com.branezo.tourist.ui.company.fragment.evaluate.FragmentNow;

import java.util.ArrayList;
import java.util.List;

public class TouristEvaluateActivity extends BaseActivity {
    private TextView three_now_tours, three_already_tours;
    private ImageView three_bottom_line;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Index of the selected tab, used as the starting point of the underline animation.
     */
    private int currIndex = 0;
    private String managerId, type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enforce_three);
        managerId = ((MyApplication)getApplication()).getManagerId();
        type = ((MyApplication)getApplication()).getType();
        init();
    }

    private void init() {

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        ((TextView)findViewById(R.id.header_title)).setText("游客评价数");
        three_now_tours = (TextView) findViewById(R.id.three_now_tours);
        three_already_tours = (TextView) findViewById(R.id.three_already_tours);
        three_bottom_line = (ImageView) findViewById(R.id.three_bottom_line);
        viewPager = (ViewPager) findViewById(R.id.three_viewPage);
        // Fragment order matches the textViews order and the indexes 0 and 1 given to the click
        // listeners.
        fragments.add(new FragmentNow());
        fragments.add(new FragmentAlready());
        textViews.add(three_now_tours);
        textViews.add(three_already_tours);
        three_now_tours.setOnClickListener(new MyOnClickListener(0));
        three_already_tours.setOnClickListener(new MyOnClickListener(1));
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);
    }

    /**
     * Colours the selected label blue and all others grey.
     */
    private void changeTextColor(int index){
        for (int i = 0; i < textViews.size(); i++){
            if(i == index){
                textViews.get(i).setTextColor(getResources().getColor(R.color.dodgerblue));
            }else{
                textViews.get(i).setTextColor(getResources().getColor(R.color.darkgrey));
            }
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        public MyOnClickListener(int i) {
            index = i;
        }
        @Override
        public void onClick(View v) {
            // setCurrentItem runs before currIndex is updated, so onPageSelected still animates
            // from the old tab's position.
            viewPager.setCurrentItem(index);
            changeTextColor(index);
            currIndex = index;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Half of Constant.W is the horizontal step between the two tab positions, e.g. a W of
         * 1080 gives 540, so moving from tab 0 to tab 1 slides the underline from 0 to 540.
         */
        private int one = Constant.W.intValue() / 2;
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Slides from the old tab's offset to the new one; fillAfter keeps the underline at
            // the end position once the 200 ms animation finishes.
            Animation animation = new TranslateAnimation(one * currIndex,one*arg0, 0, 0);
            currIndex = arg0;
            animation.setFillAfter(true);
            animation.setDuration(200);
            three_bottom_line.startAnimation(animation);
            changeTextColor(arg0);
        }
    }
}
