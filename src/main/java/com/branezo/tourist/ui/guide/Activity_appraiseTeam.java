/*
 * Shows two fragments, current and already-given appraisals, in a ViewPager under two tab labels
 * with an underline image. Swiping or tapping a label selects a page, highlights its label and
 * slides the underline. `currIndex`, shared by the page listener and the click listener, records
 * where the underline sits so the next animation starts from there.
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

import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.guide.fragment.appraise.FragmentAppraiseAlready;
import com.branezo.tourist.ui.guide.fragment.appraise.FragmentAppraiseNow;

import java.util.ArrayList;
import java.util.List;

public class Activity_appraiseTeam extends BaseActivity {
    private ViewPager viewPager;
    private TextView now,already;
    private ImageView line;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private List<TextView> textViews = new ArrayList<>();
    private int currIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        init();
        initViewPager();
    }

    private void init(){
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.header_title)).setText("游客评价");
        viewPager = (ViewPager) findViewById(R.id.pro_viewPager);
        now = (TextView) findViewById(R.id.pro_now_tv);
        already = (TextView) findViewById(R.id.pro_already_tv);
        line = (ImageView) findViewById(R.id.pro_bottom_line);

        // Added in page order so `changeTextColor` can match list index to page index.
        textViews.add(now);
        textViews.add(already);

        // Each label carries its page index: 0 for the first fragment, 1 for the second.
        now.setOnClickListener(new MyOnClickListener(0));
        already.setOnClickListener(new MyOnClickListener(1));
    }

    private void initViewPager(){
        FragmentAppraiseNow problemNow = new FragmentAppraiseNow();
        FragmentAppraiseAlready problemAlready = new FragmentAppraiseAlready();
        fragments.add(problemNow);
        fragments.add(problemAlready);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        /**
         * Half the screen width held in `Constant.W`, one slot per tab. For a width of 1080, `one`
         * is 540, so moving from page 0 to 1 slides the line from 0 to 540.
         */
        private int one = Constant.W.intValue() / 2;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            Animation animation = new TranslateAnimation(
                    one * currIndex,one * position, 0, 0);
            // Updated only after the animation is built, because the start position uses the old
            // index.
            currIndex = position;
            // Keeps the line at the end position once the animation finishes.
            animation.setFillAfter(true);
            animation.setDuration(200);
            line.startAnimation(animation);
            changeTextColor(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class MyOnClickListener implements View.OnClickListener{
        private int index = 0;

        public MyOnClickListener(int i){
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Recolours directly as well as selecting the page, then records the index so the next
            // slide starts from this tab.
            viewPager.setCurrentItem(index);
            changeTextColor(index);
            currIndex = index;
        }
    }

    /**
     * The label at `index` turns dodgerblue and the others darkgrey.
     */
    private void changeTextColor(int index){
        for (int i = 0; i < textViews.size(); i++) {
            if(i == index){
                textViews.get(i).setTextColor(getResources().getColor(R.color.dodgerblue));
            }else{
                textViews.get(i).setTextColor(getResources().getColor(R.color.darkgrey));
            }
        }
    }
}
