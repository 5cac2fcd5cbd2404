/*
 * Shows two tabbed fragment pages, FragmentProblemNow and FragmentProblemAlready, in a ViewPager
 * with one header per page and an underline image. Tapping a header selects its page. Each page
 * change slides the underline from the old tab to the new one and highlights the selected header.
 * currIndex holds the last selected index and is shared by both listeners, because the slide
 * animation starts from it.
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
import com.branezo.tourist.ui.guide.fragment.problem.FragmentProblemAlready;
import com.branezo.tourist.ui.guide.fragment.problem.FragmentProblemNow;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题团队界面（当前 / 已处理两个页签）
 */
public class ProblemTeamActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView now;
    private TextView already;
    private ImageView line;

    /**
     * A page's index in fragments matches its header's index in textViews and the index given to
     * MyOnClickListener.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private List<TextView> textViews = new ArrayList<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        init();
        initViewPager();
    }

    private void init() {
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.header_title)).setText("问题团队");

        viewPager = (ViewPager) findViewById(R.id.pro_viewPager);
        now = (TextView) findViewById(R.id.pro_now_tv);
        already = (TextView) findViewById(R.id.pro_already_tv);

        line = (ImageView) findViewById(R.id.pro_bottom_line);

        textViews.add(now);
        textViews.add(already);
        // The header indexes 0 and 1 match the order in which the fragments are added in
        // initViewPager.
        now.setOnClickListener(new MyOnClickListener(0));
        already.setOnClickListener(new MyOnClickListener(1));
    }

    private void initViewPager() {
        FragmentProblemNow fragmentProblemNow = new FragmentProblemNow();
        FragmentProblemAlready fragmentProblemAlready = new FragmentProblemAlready();

        fragments.add(fragmentProblemNow);
        fragments.add(fragmentProblemAlready);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));

        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        viewPager.setCurrentItem(0);
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Selecting the page also triggers the page-change listener, which moves the
            // underline. The lines after it keep the header color and currIndex in step with the
            // tap.
            viewPager.setCurrentItem(index);
            changeTextColor(index);
            currIndex = index;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * One tab's width offset is half of Constant.W. For example, if W is 1080, one is 540, so
         * moving from page 0 to page 1 slides the line from x 0 to x 540.
         */
        private int one = Constant.W.intValue() / 2;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        // 改变图片动画变化和字体颜色的变化

        @Override
        public void onPageSelected(int position) {
            // The animation starts at the old tab's offset, so currIndex must be read before it is
            // updated on the next line.
            Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
            currIndex = position;
            // fillAfter keeps the line drawn at the end offset, because the animation does not
            // move the view itself.
            animation.setFillAfter(true);
            animation.setDuration(200);
            line.startAnimation(animation);
            changeTextColor(position);
        }

    }

    private int currIndex = 0;

    /**
     * The selected header turns dodgerblue and every other header turns darkgrey.
     */
    private void changeTextColor(int position) {
        for (int i = 0; i < textViews.size(); i++) {
            if (i == position) {
                textViews.get(i).setTextColor(getResources().getColor(R.color.dodgerblue));
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.darkgrey));
            }
        }
    }
}
