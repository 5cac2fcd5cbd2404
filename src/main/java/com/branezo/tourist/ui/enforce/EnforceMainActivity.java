/*
 * Hosts the enforcement side's four-tab main screen: a bottom bar of four tab items, each
 * switching the fragment shown in R.id.fragment_content, plus scan and calendar shortcuts that
 * open other activities. initView fills the class list and the per-tab view lists in the same
 * order, so tab number i always means the same fragment, bar item, label and icon. A tab click
 * runs turnToFragment for that index, then showTab to recolour labels, swap icons and lock the
 * selected item, then sets the header title. currentTab is the shared state between clicks, and
 * the back key needs two presses within two seconds to call Utils.exit.
 */
package com.branezo.tourist.ui.enforce;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branezo.tourist.R;
import com.branezo.tourist.adapter.FragmentEnforceTabAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.ui.CalendarActivity;
import com.branezo.tourist.ui.CaptureActivity;
import com.branezo.tourist.ui.enforce.fragment.FragmentEnforce;
import com.branezo.tourist.ui.enforce.fragment.FragmentMine;
import com.branezo.tourist.ui.enforce.fragment.FragmentMsg;
import com.branezo.tourist.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 执法端
 */
public class EnforceMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * viewList, textViews, imageViews and fragmentList share one index order (0 enforce, 1 sign, 2
     * msg, 3 mine); onClick, showTab and changeImage all index them by tab number, so a new tab
     * must be appended at the same position in every list.
     */
    private List<View> viewList = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private List<TextView> textViews = new ArrayList<>();
    private List<ImageView> imageViews = new ArrayList<>();
    private FragmentEnforceTabAdapter adapter;

    private ImageView enforce_main_scan_iv;
    private ImageView enforce_main_calendar_iv;
    private TextView textview_title;

    private EditText enforce_main_search;
    private TextView enforce_tab_msg_num;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint.
     */
    private long touchTime = 0;
    private ArrayList<Class<? extends Fragment>> fragmentList;
    /**
     * Index of the tab whose icon is in its pressed state; changeImage reads it to reset that icon
     * before showTab overwrites it.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enforce_main);
        initView();
        currentTab = 0;
        // The first tab's item is made non-clickable, the same state showTab gives to whichever
        // tab is selected, so tapping the current tab again does nothing.
        viewList.get(0).setClickable(false);
    }

    public void initView() {
        fragmentList = new ArrayList<>();
        fragmentList.add(FragmentEnforce.class);
        fragmentList.add(FragmentEnforceSign.class);
        fragmentList.add(FragmentMsg.class);
        fragmentList.add(FragmentMine.class);

        // Shows the first tab's fragment before any view lookups; this works because
        // turnToFragment uses only the fragment manager and fragmentList.
        turnToFragment(fragmentList.get(0), null);
        viewList.add(findViewById(R.id.enforce_tab_enforce_rl));
        viewList.add(findViewById(R.id.enforce_tab_sign_rl));
        viewList.add(findViewById(R.id.enforce_tab_msg_rl));
        viewList.add(findViewById(R.id.enforce_tab_mine_rl));

        // Every tab item routes to this activity's onClick, which tells them apart by view id.
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setOnClickListener(this);
        }

        textViews.add((TextView) findViewById(R.id.enforce_tab_enforce_tv));
        textViews.add((TextView) findViewById(R.id.enforce_tab_sign_tv));
        textViews.add((TextView) findViewById(R.id.enforce_tab_msg_tv));
        textViews.add((TextView) findViewById(R.id.enforce_tab_mine_tv));

        imageViews.add((ImageView) findViewById(R.id.enforce_tab_enforce_iv));
        imageViews.add((ImageView) findViewById(R.id.enforce_tab_sign_iv));
        imageViews.add((ImageView) findViewById(R.id.enforce_tab_msg_iv));
        imageViews.add((ImageView) findViewById(R.id.enforce_tab_mine_iv));

        enforce_main_scan_iv = (ImageView) findViewById(R.id.enforce_main_scan_iv);
        enforce_main_calendar_iv = (ImageView) findViewById(R.id.enforce_main_calendar_iv);
        enforce_main_search = (EditText) findViewById(R.id.enforce_main_search);
        enforce_tab_msg_num = (TextView) findViewById(R.id.enforce_tab_msg_num);
        textview_title = (TextView) findViewById(R.id.textview_title);

        enforce_main_scan_iv.setOnClickListener(this);
        enforce_main_calendar_iv.setOnClickListener(this);
    }

    /**
     * 设置fragment和tab
     */
    private void init() {
        // Builds one fragment per tab, reusing any the manager still holds under its class-name
        // tag and creating one otherwise, then looks up the same bar views initView uses; every
        // list here is appended to, not cleared.
        FragmentManager manager = getSupportFragmentManager();

        FragmentEnforce FragmentEnforce;
        if (manager.findFragmentByTag("FragmentEnforce") == null) {
            FragmentEnforce = new FragmentEnforce();
        } else {
            FragmentEnforce = (FragmentEnforce) manager.findFragmentByTag("FragmentEnforce");
        }

        FragmentEnforceSign FragmentEnforceSign;
        if (manager.findFragmentByTag("FragmentEnforceSign") == null) {
            FragmentEnforceSign = new FragmentEnforceSign();
        } else {
            FragmentEnforceSign = (FragmentEnforceSign) manager.findFragmentByTag("FragmentEnforceSign");
        }

        FragmentMsg FragmentMsg;
        if (manager.findFragmentByTag("FragmentMsg") == null) {
            FragmentMsg = new FragmentMsg();
        } else {
            FragmentMsg = (FragmentMsg) manager.findFragmentByTag("FragmentMsg");
        }

        FragmentMine FragmentMine;
        if (manager.findFragmentByTag("FragmentMine") == null) {
            FragmentMine = new FragmentMine();
        } else {
            FragmentMine = (FragmentMine) manager.findFragmentByTag("FragmentMine");
        }

        fragments.add(FragmentEnforce);
        fragments.add(FragmentEnforceSign);
        fragments.add(FragmentMsg);
        fragments.add(FragmentMine);

        viewList.add(findViewById(R.id.enforce_tab_enforce_rl));
        viewList.add(findViewById(R.id.enforce_tab_sign_rl));
        viewList.add(findViewById(R.id.enforce_tab_msg_rl));
        viewList.add(findViewById(R.id.enforce_tab_mine_rl));

        textViews.add((TextView) findViewById(R.id.enforce_tab_enforce_tv));
        textViews.add((TextView) findViewById(R.id.enforce_tab_sign_tv));
        textViews.add((TextView) findViewById(R.id.enforce_tab_msg_tv));
        textViews.add((TextView) findViewById(R.id.enforce_tab_mine_tv));

        imageViews.add((ImageView) findViewById(R.id.enforce_tab_enforce_iv));
        imageViews.add((ImageView) findViewById(R.id.enforce_tab_sign_iv));
        imageViews.add((ImageView) findViewById(R.id.enforce_tab_msg_iv));
        imageViews.add((ImageView) findViewById(R.id.enforce_tab_mine_iv));

        enforce_main_scan_iv = (ImageView) findViewById(R.id.enforce_main_scan_iv);
        enforce_main_calendar_iv = (ImageView) findViewById(R.id.enforce_main_calendar_iv);
        enforce_main_search = (EditText) findViewById(R.id.enforce_main_search);
        enforce_tab_msg_num = (TextView) findViewById(R.id.enforce_tab_msg_num);

        enforce_main_scan_iv.setOnClickListener(this);
        enforce_main_calendar_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two shortcut icons open separate activities; each tab item switches the fragment
        // first, then updates the bar through showTab, then the header title, always using the
        // index that matches fragmentList.
        switch (v.getId()) {
            case R.id.enforce_main_calendar_iv:
                goToOtherClass(CalendarActivity.class);
                break;
            case R.id.enforce_main_scan_iv:
                goToOtherClass(CaptureActivity.class);
                break;
            case R.id.enforce_tab_enforce_rl:
                turnToFragment(fragmentList.get(0), null);
                showTab(0);
                textview_title.setText("执法");
                break;
            case R.id.enforce_tab_sign_rl:
                turnToFragment(fragmentList.get(1), null);
                showTab(1);
                textview_title.setText("签到");
                break;
            case R.id.enforce_tab_msg_rl:
                turnToFragment(fragmentList.get(2), null);
                showTab(2);
                textview_title.setText("消息");
                break;
            case R.id.enforce_tab_mine_rl:
                turnToFragment(fragmentList.get(3), null);
                showTab(3);
                textview_title.setText("我的");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFlag = true;
        long wait = 2000;
        // Example: touchTime 0, press at 10000 ms: 10000 - 0 >= 2000, so the hint shows and
        // touchTime becomes 10000; a press at 11500 gives 1500 < 2000 and exits; a press at 12500
        // instead shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long time = System.currentTimeMillis();
            if (time - touchTime >= wait) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                touchTime = time;
            } else {
                Utils.exit();
            }
        } else {
            isFlag = super.onKeyDown(keyCode, event);
        }
        // For the back key this stays true, which marks the event as handled, so the default back
        // handling that would finish the activity never runs.
        return isFlag;
    }

    private void showTab(int index) {
        // Only the selected tab gets the highlight colour and is locked against clicks; every
        // other tab is greyed and made clickable again.
        for (int i = 0; i < fragmentList.size(); i++) {
            if (index == i) {
                changeImage(i);
                textViews.get(i).setTextColor(getResources().getColor(R.color.dodgerblue));
                viewList.get(i).setClickable(false);
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.darkgrey));
                viewList.get(i).setClickable(true);
            }
        }
        // Set only after changeImage, because changeImage must still see the previous tab to
        // restore its normal icon.
        currentTab = index;
    }

    /**
     * Sets the pressed icon for the new tab, then the normal icon for currentTab. Example:
     * currentTab 0 and index 2 leave tab 2 pressed and tab 0 normal; the selected item is not
     * clickable, so index and currentTab do not match through onClick.
     */
    private void changeImage(int index) {
        switch (index) {
            case 0:
                imageViews.get(0).setImageResource(R.mipmap.tab_enforce_pressed);
                break;
            case 1:
                imageViews.get(1).setImageResource(R.mipmap.tab_sign_pressed);
                break;
            case 2:
                imageViews.get(2).setImageResource(R.mipmap.tab_msg_pressed);
                break;
            case 3:
                imageViews.get(3).setImageResource(R.mipmap.tab_mine_pressed);
                break;
            default:
                break;
        }

        switch (currentTab) {
            case 0:
                imageViews.get(0).setImageResource(R.mipmap.tab_enforce_normal);
                break;
            case 1:
                imageViews.get(1).setImageResource(R.mipmap.tab_sign_noraml);
                break;
            case 2:
                imageViews.get(2).setImageResource(R.mipmap.tab_msg_normal);
                break;
            case 3:
                imageViews.get(3).setImageResource(R.mipmap.tab_mine_normal);
                break;
            default:
                break;
        }
    }

    /**
     * The class's simple name is the fragment tag, so FragmentMsg.class is looked up and stored
     * under "FragmentMsg".
     */
    private void turnToFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        turnToFragment(getSupportFragmentManager(), fragmentClass, fragmentClass.getSimpleName(), bundle);
    }

    /**
     * 切换页面
     *
     * @param fm            FragmentManager
     * @param fragmentClass 需要切换的目标页面
     * @param tag           Fragment标签
     * @param bundle        传递参数
     */
    private void turnToFragment(FragmentManager fm, Class<? extends Fragment> fragmentClass, String tag, Bundle bundle) {
        // A fragment already registered under this tag is reused instead of creating a new
        // instance.
        Fragment target = fm.findFragmentByTag(tag);
        boolean isDeconstructed = true;
        // A new instance is built reflectively, which needs a public no-argument constructor; it
        // gets an empty arguments Bundle so a later putAll has somewhere to write.
        if (target == null) {
            isDeconstructed = false;
            try {
                target = fragmentClass.newInstance();
                target.setArguments(new Bundle());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // If the target is already added, nothing changes, so opening the current tab again keeps
        // its fragment and state.
        if (!target.isAdded()) {
            // Extra arguments are merged only into a fragment about to be attached; a null or
            // empty bundle leaves the existing arguments as they are.
            if (bundle != null && !bundle.isEmpty()) {
                target.getArguments().putAll(bundle);
            }
            FragmentTransaction ft = fm.beginTransaction();
            // The four animations are enter, exit, pop-enter and pop-exit, all fades.
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            // A fragment found by tag already carries that tag, so it is replaced in without one;
            // a new instance gets the tag here so the next lookup by class name finds it.
            if (isDeconstructed) {
                ft.replace(R.id.fragment_content, target);
            } else {
                ft.replace(R.id.fragment_content, target, tag);
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
