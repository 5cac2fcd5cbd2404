/*
 * Shows a team's visitor comments and complaints as two pages in a ViewPager, with a tab header
 * and a sliding underline. itemId and type come from the Intent and are exposed through getters.
 * init must run before initViewPager because it looks up the ViewPager and the tab views. Tab
 * clicks and page swipes both end in changeTextColor, and currIndex tracks the underline's
 * position between them.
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
import com.branezo.tourist.ui.guide.fragment.comments.FragmentComments;
import com.branezo.tourist.ui.guide.fragment.comments.FragmentComplaints;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队的游客评价与游客投诉
 */
public class CommentsAndComplaintsActivity extends BaseActivity {
    private ViewPager viewPager;
    private ImageView line;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Index of the page the underline is on; onPageSelected uses it as the animation's start
     * offset.
     */
    private int currIndex = 0;
    private String itemId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_complaints);
        itemId = getIntent().getStringExtra("itemId");
        type = getIntent().getStringExtra("type");
        init();
        initViewPager();
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    private void init() {
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("评价投诉");
        viewPager = (ViewPager) findViewById(R.id.cc_viewPager);
        line = (ImageView) findViewById(R.id.cc_bottom_line);
        TextView comments = (TextView) findViewById(R.id.cc_comments_tv);
        TextView complaints = (TextView) findViewById(R.id.cc_complaints_tv);
        textViews.add(comments);
        textViews.add(complaints);
        comments.setOnClickListener(new MyOnClickListener(0));
        complaints.setOnClickListener(new MyOnClickListener(1));
    }

    private void initViewPager() {
        fragments.add(new FragmentComments());
        fragments.add(new FragmentComplaints());
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Half the screen width, taken once when the listener is created. Example: W=1080 gives
         * 540, so moving from page 0 to 1 slides the line from 0 to 540 px.
         */
        private int one = Constant.W.intValue() / 2;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
            // currIndex is updated after the animation is built, because the old value is its
            // start.
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(200);
            line.startAnimation(animation);
            changeTextColor(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // When the page changes, ViewPager calls onPageSelected, which animates the line.
            // Clicking the current tab changes no page, so only the lines below run.
            viewPager.setCurrentItem(index);
            changeTextColor(index);
            currIndex = index;
        }
    }

    private void changeTextColor(int index) {
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextColor(getResources().getColor(i == index ? R.color.dodgerblue : R.color.darkgrey));
        }
    }
}
