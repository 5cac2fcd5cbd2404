/*
 * Runs the manager's main screen: four tab fragments under a shared title, a search box, filter
 * and statistics-settings buttons, and an optional scan button. onCreate first decides the entry
 * mode. When JPushReceiver.change is set, it reads jpush and managerId from the launch extras and
 * stores the id in the application. init then reuses or creates the fragments and builds parallel
 * tab lists for FragmentManagerTabAdapter, which also runs searches. The views and filter values
 * are public static fields shared with other classes. onActivityResult fills the date and region
 * filters from the two settings screens, and back must be pressed twice within waitTime to exit.
 */
package com.branezo.tourist.ui.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branezo.tourist.Config;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.FragmentManagerTabAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.jpush.JPushReceiver;
import com.branezo.tourist.ui.CaptureActivity;
import com.branezo.tourist.ui.manager.choose.ChooseMainActivity;
import com.branezo.tourist.ui.manager.fragment.FragmentManage;
import com.branezo.tourist.ui.manager.fragment.FragmentMessage;
import com.branezo.tourist.ui.manager.fragment.FragmentMine;
import com.branezo.tourist.ui.manager.fragment.FragmentRoute;
import com.branezo.tourist.ui.manager.fragment.statistical.setting.SetupStatisticsActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 经理 Activity
 */
public class ManagerMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * init fills these four lists in the same order, so position i in each list belongs to the
     * same tab: 0 route, 1 statistics, 2 messages, 3 mine.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<View> viewList = new ArrayList<>();
    private List<ImageView> imageViewList = new ArrayList<>();
    private List<TextView> textViewList = new ArrayList<>();

    private FragmentManagerTabAdapter adapter;
    private FragmentRoute fragmentRoute;
    private FragmentManage fragmentManage;
    private FragmentMessage fragmentMessage;
    private FragmentMine fragmentMine;

    /**
     * Being static, these point at the views of the most recently created instance and can be
     * reached from other classes without a reference to the activity.
     */
    public static TextView textview_title;
    private LinearLayout tab;
    private TextView tab_msg_num;
    public static ImageView screen_iv, screen_setting;
    public static Button btnCancelSearch;
    public static EditText main_search_et;
    /**
     * onActivityResult writes this date range when the result code is 2; it stays empty until such
     * a result arrives.
     */
    public static String startDate = "";
    public static String endDate = "";
    //筛选条件所需参数
    public static String itemType = "";
    /**
     * These and itemType are set together by onActivityResult for result code 552146. They stay in
     * static fields until they are overwritten.
     */
    public static String cityName = "";
    public static String regionStartDate = "";
    public static String regionEndDate = "";
    /**
     * noDataItemW is the display width taken in getScreenOtherH; noDataItemH is computed by
     * getNoDataH.
     */
    public static int noDataItemH, noDataItemW;
    private int relativeLayout_title_h;
    private int tab_h;
    private int screen_h;
    private Intent intent;
    public static int jpush = -1;//判断当前从哪些页面跳转过来的，-1:正常进入页面(默认)
    private ImageView mImageView;//添加扫描二维码的ImageView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the search box can
        // take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_manager_main);
        // jpush is static and outlives the instance, so it is reset to the normal-entry value
        // before the push branch may overwrite it.
        jpush = -1;
        // After a push-flagged launch the intent must carry extras. jpush falls back to 0 when the
        // key is absent, and managerId reaches the application only when Utils.isnotNull accepts
        // it. Clearing the flag keeps a later ordinary launch from reading extras again.
        if (JPushReceiver.change) {
            jpush = getIntent().getExtras().getInt("jpush", 0);
            managerId = getIntent().getExtras().getString("managerId");
            if (Utils.isnotNull(managerId)) {
                ((MyApplication) getApplication()).setManagerId(managerId);
            }
            JPushReceiver.change = false;
        }

        LogUtil.e("managerMainActivity--->" + managerId + "-->" + jpush);
        // init runs only after jpush is settled, because the tab adapter receives jpush when it is
        // constructed.
        init();
        getScreenOtherH();
    }

    //获取屏幕的高度和宽度
    private void getScreenOtherH() {
        WindowManager wm = this.getWindowManager();
        screen_h = wm.getDefaultDisplay().getHeight();

        noDataItemW = wm.getDefaultDisplay().getWidth();
    }

    //获取除返回list中间部分控件的高度
    private void getNoDataH() {
        // For example, a 1920 px screen with a 96 px title, a 120 px tab bar and a 72 px status
        // bar gives 1920-96-120-72 = 1632. If the status bar lookup fails, -1 is subtracted, so
        // the result comes out one pixel larger.
        noDataItemH = screen_h - relativeLayout_title_h - tab_h - getStatusHeight(this);
    }

    //通过反射获取状态栏高度，失败时返回-1
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            // Reads the platform's internal dimen id for status_bar_height through reflection,
            // then resolves it to pixels; any exception leaves the result at -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * 初始化控件
     */
    private void init() {
        mImageView = (ImageView) findViewById(R.id.ac_manager_main_scan_iv);
        mImageView.setOnClickListener(this);
        // With GONE the scan button takes no layout space at all, not just hidden.
        if (Config.ISSHOWCAPTURE) {//判断是否显示二维码
            mImageView.setVisibility(View.VISIBLE);
        } else {
            mImageView.setVisibility(View.GONE);
        }

        screen_setting = (ImageView) findViewById(R.id.screen_setting);
        screen_setting.setOnClickListener(this);

        btnCancelSearch = (Button) findViewById(R.id.screen_btn_cancel);
        btnCancelSearch.setOnClickListener(this);

        main_search_et = (EditText) findViewById(R.id.main_search_et);
        main_search_et.setOnClickListener(this);

        tab = (LinearLayout) findViewById(R.id.tab);


        FragmentManager fm = getSupportFragmentManager();

        // Reuses a fragment already registered under this tag, as after the activity is recreated,
        // instead of adding a second instance; the next three blocks do the same.
        if (fm.findFragmentByTag("FragmentRoute") == null) {
            fragmentRoute = new FragmentRoute();
        } else {
            fragmentRoute = (FragmentRoute) fm.findFragmentByTag("FragmentRoute");
        }

        if (fm.findFragmentByTag("FragmentManage") == null) {
            fragmentManage = new FragmentManage();
        } else {
            fragmentManage = (FragmentManage) fm.findFragmentByTag("FragmentManage");
        }

        if (fm.findFragmentByTag("FragmentMessage") == null) {
            fragmentMessage = new FragmentMessage();
        } else {
            fragmentMessage = (FragmentMessage) fm.findFragmentByTag("FragmentMessage");
        }

        if (fm.findFragmentByTag("FragmentMine") == null) {
            fragmentMine = new FragmentMine();
        } else {
            fragmentMine = (FragmentMine) fm.findFragmentByTag("FragmentMine");
        }

        fragmentList.add(fragmentRoute);
        fragmentList.add(fragmentManage);
        fragmentList.add(fragmentMessage);
        fragmentList.add(fragmentMine);

        viewList.add(findViewById(R.id.tab_route_rl));
        viewList.add(findViewById(R.id.tab_statistical_rl));
        viewList.add(findViewById(R.id.tab_msg_rl));
        viewList.add(findViewById(R.id.tab_mine_rl));

        imageViewList.add((ImageView) findViewById(R.id.tab_route_iv));
        imageViewList.add((ImageView) findViewById(R.id.tab_statistical_iv));
        imageViewList.add((ImageView) findViewById(R.id.tab_msg_iv));
        imageViewList.add((ImageView) findViewById(R.id.tab_mine_iv));

        textViewList.add((TextView) findViewById(R.id.tab_route_tv));
        textViewList.add((TextView) findViewById(R.id.tab_statistical_tv));
        textViewList.add((TextView) findViewById(R.id.tab_msg_tv));
        textViewList.add((TextView) findViewById(R.id.tab_mine_tv));

        textview_title = (TextView) findViewById(R.id.textview_title);

        // The adapter receives the four parallel lists, the container id and the title view; later
        // search calls go through it.
        adapter = new FragmentManagerTabAdapter(this, fragmentList, viewList, imageViewList, textViewList,
                R.id.content_all_frameLayout, textview_title, jpush);

        tab_msg_num = (TextView) findViewById(R.id.tab_msg_num);//消息数量显示

        screen_iv = (ImageView) findViewById(R.id.screen_iv);
        screen_iv.setOnClickListener(this);

        // The watcher only logs; filtering runs from the editor action below, not on each
        // keystroke.
        main_search_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.e("ontext");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.e("before");
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.e("after");
            }
        });
        main_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's send action or on an Enter key event; the event can be
                // null for soft-keyboard actions, hence the check. Returning true consumes the
                // action, while false lets other actions through.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    LogUtil.e("搜索框中内容---->" + main_search_et.getText().toString());
                    adapter.search(main_search_et.getText().toString());
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_iv:
                LogUtil.e("进行地区筛选");
                intent = new Intent(this, ChooseMainActivity.class);
                // Both settings screens use request code 1, so onActivityResult tells their
                // results apart by result code.
                startActivityForResult(intent, 1);
                break;
            case R.id.screen_setting:
                LogUtil.e("进行统计设置");
                intent = new Intent(this, SetupStatisticsActivity.class);
                startActivityForResult(intent, 1);
                break;
            // Reverses what tapping the search box does: the filter icon returns and the cancel
            // button hides.
            case R.id.screen_btn_cancel:
                main_search_et.setText("");
                adapter.search(main_search_et.getText().toString());//当取消搜索框的时候，内容为全部的列表数据
                screen_iv.setVisibility(View.VISIBLE);
                btnCancelSearch.setVisibility(View.GONE);
                break;

            // Tapping the box clears earlier text and swaps the filter icon for the cancel button,
            // without searching yet.
            case R.id.main_search_et:
                main_search_et.setText("");
                screen_iv.setVisibility(View.GONE);
                btnCancelSearch.setVisibility(View.VISIBLE);
                break;

            case R.id.ac_manager_main_scan_iv://打开二维码扫描界面
                goToOtherClass(CaptureActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * touchTime starts at 0, so the first back press always lands in the toast branch.
     */
    private long touchTime = 0;
    private long waitTime = 2000;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // For example, a press at 10000 ms shows the toast and records 10000. A press at 11500
            // gives 1500 < 2000 and exits, while one at 12500 gives 2500 and shows the toast
            // again.
            if ((currentTime - touchTime) >= waitTime) {
                Toast.makeText(ManagerMainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                touchTime = currentTime;
            } else {
                Utils.exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Filled from the push extras in onCreate; otherwise it stays "".
     */
    private String managerId = "";

    public EditText getEditText() {
        return main_search_et;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read without a null check, so these two result codes need a returned intent; any
        // other code leaves all filters unchanged.
        if (requestCode == 1 && resultCode == 2) {
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");

        } else if (requestCode == 1 && resultCode == 552146) {
            regionStartDate = data.getStringExtra("regionStartDate");
            regionEndDate = data.getStringExtra("regionEndDate");
            cityName = data.getStringExtra("cityName");
            itemType = data.getStringExtra("itemType");
        }

    }

}
