/*
 * Hosts five tabs for one team in a ViewPager: route, team, tourists, enforcement records and
 * contract. The tab headers in init and the fragments in initViewPager share the same index order.
 * It reads itemId and type from the Intent and exposes them, together with itemName, through
 * public accessors. init must run before initViewPager because it looks up the ViewPager. The
 * report button opens ExceptionActivity, and a successful report brings the records tab to the
 * front.
 */
package com.branezo.tourist.ui.enforce;

import android.content.Intent;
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
import com.branezo.tourist.ui.enforce.fragment.FragmentContract;
import com.branezo.tourist.ui.enforce.fragment.details.FragmentEnforce;
import com.branezo.tourist.ui.enforce.fragment.details.FragmentRoute;
import com.branezo.tourist.ui.enforce.fragment.details.FragmentTeam;
import com.branezo.tourist.ui.enforce.fragment.details.FragmentTourist;

import java.util.ArrayList;
import java.util.List;

/**
 * 执法人员查看一个团队：行程、团队、游客、执法记录、电子合同
 */
public class CodeDetailsActivity extends BaseActivity {
    /**
     * Request code for the exception report; onActivityResult matches it to switch tabs.
     */
    private static final int REQUEST_EXCEPTION = 10001;

    private String itemId, type;
    /**
     * Starts empty and setItemName turns null into empty, so the extra passed to ExceptionActivity
     * is never null.
     */
    private String itemName = "";
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private List<TextView> textViews = new ArrayList<TextView>();
    private ViewPager viewPager;
    private ImageView line;
    /**
     * Index of the page the underline currently sits on; moveLine uses it as the animation's start
     * offset.
     */
    private int currIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_details);
        itemId = getIntent().getStringExtra("itemId");
        type = getIntent().getStringExtra("type");
        init();
        initViewPager(getIntent().getIntExtra("index", 0));
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName == null ? "" : itemName;
    }

    private void init() {
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // iShowzhifa=1：从执法记录进入；state=1：按团号查到（status 3 为历史团）
        String iShowzhifa = getIntent().getStringExtra("iShowzhifa");
        String status = getIntent().getStringExtra("status");
        int state = getIntent().getIntExtra("state", 0);
        TextView zhifa = (TextView) findViewById(R.id.code_details_zhifa);
        if ("1".equals(iShowzhifa) || (state == 1 && !"3".equals(status))) {
            zhifa.setVisibility(View.VISIBLE);
            zhifa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CodeDetailsActivity.this, ExceptionActivity.class);
                    intent.putExtra("itemName", itemName);
                    intent.putExtra("itemId", itemId);
                    intent.putExtra("itemType", type);
                    intent.putExtra("skipType", "CodeDetails");
                    // An empty tourId makes ExceptionActivity send itemId as the record id.
                    intent.putExtra("tourId", "");
                    goToOtherClass(intent, REQUEST_EXCEPTION);
                }
            });
        }

        // Header order must match the fragment order in initViewPager: MyOnClickListener(i)
        // selects page i.
        int[] ids = {R.id.code_details_route, R.id.code_details_team, R.id.code_details_tourist,
                R.id.code_details_enforce, R.id.code_details_contract};
        for (int i = 0; i < ids.length; i++) {
            TextView tv = (TextView) findViewById(ids[i]);
            tv.setOnClickListener(new MyOnClickListener(i));
            textViews.add(tv);
        }
        line = (ImageView) findViewById(R.id.code_details_line);
        viewPager = (ViewPager) findViewById(R.id.code_details_viewPager);
    }

    private void initViewPager(int index) {
        fragments.add(new FragmentRoute());
        fragments.add(new FragmentTeam());
        fragments.add(new FragmentTourist());
        fragments.add(new FragmentEnforce());
        fragments.add(new FragmentContract());
        // The adapter receives the same list whose size moveLine uses to compute the tab width.
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit equal to the page count keeps every tab's fragment alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        // An out-of-range "index" extra falls back to the first tab instead of being passed to the
        // pager.
        if (index < 0 || index >= fragments.size()) {
            index = 0;
        }
        viewPager.setCurrentItem(index);
    }

    private void changeTextColor(int position) {
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextColor(getResources().getColor(i == position ? R.color.dodgerblue : R.color.darkgrey));
        }
    }

    private void moveLine(int position) {
        // Width of one tab slot. If Constant.W is null it becomes 0 and the line does not move.
        // Example: W=1080 and 5 tabs give 216, so moving from tab 0 to 3 slides the line from 0 to
        // 648 px.
        int one = (Constant.W == null ? 0 : Constant.W) / fragments.size();
        Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
        // currIndex is updated only after the animation is built, because the old value is the
        // start position.
        currIndex = position;
        // Fill-after keeps the underline at its end position, since the translation does not move
        // the view's layout.
        animation.setFillAfter(true);
        animation.setDuration(200);
        line.startAnimation(animation);
        changeTextColor(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXCEPTION && resultCode == RESULT_OK) {
            // Page 3 is FragmentEnforce, the records tab, so a successful report is shown among
            // the records.
            viewPager.setCurrentItem(3);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index;

        MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            moveLine(position);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
