/*
 * Company home screen with four tabs: route, messages, evaluation and mine. Their fragments and
 * tab views go as index-aligned lists to FragmentCompanyTabAdapter, which fills the content frame
 * and the title text. The header holds a search box, whose send or enter action calls
 * adapter.search, and scan and calendar buttons that open other activities. After layout, the
 * header and tab bar heights are measured to work out the static noDataItemH, the height left for
 * content. Pressing back twice within two seconds exits the app through Utils.exit.
 */
package com.branezo.tourist.ui.company;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branezo.tourist.R;
import com.branezo.tourist.adapter.company.FragmentCompanyTabAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.ui.CalendarActivity;
import com.branezo.tourist.ui.CaptureActivity;
import com.branezo.tourist.ui.company.fragment.FragmentEvaluate;
import com.branezo.tourist.ui.company.fragment.FragmentMine;
import com.branezo.tourist.ui.company.fragment.FragmentMsg;
import com.branezo.tourist.ui.company.fragment.FragmentRoute;
import com.branezo.tourist.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业主页面
 */
public class CompanyMainActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout relativeLayout_title;
    private FragmentRoute fragmentRoute;
    private FragmentMsg fragmentMsg;
    private FragmentEvaluate fragmentEvaluate;
    private FragmentMine fragmentMine;
    /**
     * These four lists must keep the same index order (route, msg, evaluate, mine), because the
     * adapter pairs them by position.
     */
    private List<Fragment> fragmentList=new ArrayList<Fragment>();
    private List<View> viewList=new ArrayList<View>();
    private List<ImageView> imageViewList=new ArrayList<ImageView>();
    private List<TextView> textViewList=new ArrayList<TextView>();
    private EditText main_search_et;
    private ImageView main_scan_iv;
    private ImageView main_calendar_iv;
    private TextView tab_msg_num;
    private LinearLayout tab;
    private TextView textview_title;
    private FragmentCompanyTabAdapter adapter;
    private int relativeLayout_title_h;
    private int tab_h;
    /**
     * Public static so other classes can read them. They are written only by getScreenOtherH and
     * getNoDataH. noDataItemW is the full display width.
     */
    public static int noDataItemH;
    public static int noDataItemW;
    private int screen_h;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_companymain);
        init();
        // Runs after init, because it uses relativeLayout_title and tab, which init looks up.
        getScreenOtherH();
    }
    private void getScreenOtherH() {
        WindowManager wm=getWindowManager();
        screen_h=wm.getDefaultDisplay().getHeight();
        noDataItemW=wm.getDefaultDisplay().getWidth();

        // Measured heights are still 0 right after setContentView. Reading them in a pre-draw
        // callback gets real values once layout has run.
        relativeLayout_title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                relativeLayout_title_h=relativeLayout_title.getMeasuredHeight();
                // The tab listener is registered from inside the header callback. So getNoDataH
                // runs only after relativeLayout_title_h has been recorded.
                tab.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        tab_h=tab.getMeasuredHeight();
                        getNoDataH();
                        // Returning true lets the pending draw go ahead.
                        return true;
                    }
                });
                return true;
            }
        });
    }
    private void getNoDataH(){
        // Example: with screen 1920, header 144, tabs 150 and status bar 72, the result is
        // 1920-144-150-72 = 1554. If getStatusHeight fails it returns -1, and the result grows by
        // 1.
        noDataItemH=screen_h-relativeLayout_title_h-tab_h-getStatusHeight(CompanyMainActivity.this);
    }
    /**
     * Uses reflection to read the platform's internal status_bar_height dimension id, then turns
     * it into pixels through the context's resources. Any exception is printed and -1 is returned.
     */
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    private void init() {
        relativeLayout_title= (RelativeLayout) findViewById(R.id.relativelayout_title);
        main_search_et= (EditText) findViewById(R.id.main_search_et);

        tab= (LinearLayout) findViewById(R.id.tab);
        FragmentManager fragmentManager=getSupportFragmentManager();
        // Each fragment is looked up by tag first, so instances the FragmentManager restored after
        // recreation are reused. A new instance is made only when none is found.
        fragmentRoute=(FragmentRoute) (fragmentManager.findFragmentByTag("FragmentRoute")==null?new FragmentRoute():fragmentManager.findFragmentByTag("FragmentRoute"));
        fragmentMsg=(FragmentMsg) (fragmentManager.findFragmentByTag("FragmentMsg")==null?new FragmentMsg():fragmentManager.findFragmentByTag("FragmentMsg"));
        fragmentEvaluate=(FragmentEvaluate) (fragmentManager.findFragmentByTag("FragmentEvaluate")==null?new FragmentEvaluate():fragmentManager.findFragmentByTag("FragmentEvaluate"));
        fragmentMine=(FragmentMine) (fragmentManager.findFragmentByTag("FragmentMine")==null?new FragmentMine():fragmentManager.findFragmentByTag("FragmentMine"));
        fragmentList.add(fragmentRoute);
        fragmentList.add(fragmentMsg);
        fragmentList.add(fragmentEvaluate);
        fragmentList.add(fragmentMine);
        viewList.add(findViewById(R.id.tab_route_rl));
        viewList.add(findViewById(R.id.tab_msg_rl));
        viewList.add(findViewById(R.id.tab_evaluate_rl));
        viewList.add(findViewById(R.id.tab_mine_rl));
        imageViewList.add((ImageView) findViewById(R.id.tab_route_iv));
        imageViewList.add((ImageView)findViewById(R.id.tab_msg_iv));
        imageViewList.add((ImageView)findViewById(R.id.tab_evaluate_iv));
        imageViewList.add((ImageView)findViewById(R.id.tab_mine_iv));
        textViewList.add((TextView)findViewById(R.id.tab_route_tv));
        textViewList.add((TextView)findViewById(R.id.tab_msg_tv));
        textViewList.add((TextView)findViewById(R.id.tab_evaluate_tv));
        textViewList.add((TextView)findViewById(R.id.tab_mine_tv));
        textview_title= (TextView) findViewById(R.id.textview_title);

        // The adapter gets the four lists, the container id where fragments are shown, and the
        // title view.
        adapter=new FragmentCompanyTabAdapter(this,fragmentList,viewList,imageViewList,textViewList,R.id.content_frameLayout, textview_title);

        tab_msg_num= (TextView) findViewById(R.id.tab_msg_num);

        main_scan_iv= (ImageView) findViewById(R.id.main_scan_iv);
        main_calendar_iv= (ImageView) findViewById(R.id.enforce_main_calendar_iv);
        main_scan_iv.setOnClickListener(this);
        main_calendar_iv.setOnClickListener(this);

        main_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's send action or an enter key. The event can be null for
                // editor actions, hence the null check. Returning true consumes the action.
                if(actionId == EditorInfo.IME_ACTION_SEND|| (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    adapter.search(main_search_et.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_scan_iv:
                goToOtherClass(CaptureActivity.class);
                break;
            case R.id.enforce_main_calendar_iv:
                goToOtherClass(CalendarActivity.class);
                break;
        }
    }

    /**
     * Double-back window in milliseconds. touchTime starts at 0, so the first back press always
     * falls outside the window and only shows the toast.
     */
    private long waitTime = 2000;
    private long touchTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            long currentTime = System.currentTimeMillis();
            // Example: a press at 10000 ms toasts and stores 10000. A press at 11500 gives 1500 <
            // 2000, so it exits. A press at 12500 instead gives 2500, so it toasts again and
            // resets.
            if((currentTime-touchTime)>=waitTime) {
                Toast.makeText(CompanyMainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                touchTime = currentTime;
            }else {
                Utils.exit();
            }
            // Back is consumed in both cases, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Expose the header search box and title layout to code outside the activity.
     */
    public EditText getEditText(){
        return main_search_et;
    }
    public RelativeLayout getRelativeLayout(){
        return relativeLayout_title;
    }
}
