/*
 * Hosts the guide's main screen: a title bar with a search box, scan and calendar buttons, a
 * content area, and a four-tab bottom bar. init reuses or creates the four fragments and hands
 * them, with the matching tab views, to FragmentRouterTabAdapter, which also receives the search
 * text. After layout, pre-draw listeners measure the title bar and the tab bar so getNoDataH can
 * store the height left for content in a static field. Back must be pressed twice within two
 * seconds to exit.
 */
package com.branezo.tourist.ui.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.branezo.tourist.adapter.FragmentRouterTabAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.ui.CalendarActivity;
import com.branezo.tourist.ui.CaptureActivity;
import com.branezo.tourist.ui.guide.fragment.FragmentMine;
import com.branezo.tourist.ui.guide.fragment.FragmentMsg;
import com.branezo.tourist.ui.guide.fragment.FragmentRoute;
import com.branezo.tourist.ui.guide.fragment.FragmentSign;
import com.branezo.tourist.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**导游主页面
 */
public class GuideMainActivity extends BaseActivity implements View.OnClickListener{

	private FragmentRouterTabAdapter adapter;
	private TextView tab_msg_num;// 消息提示数字
	/**Fragment*/
	private FragmentRoute fragmentRoute;// 行程
	private static FragmentSign fragmentSign;// 签到
	private FragmentMsg fragmentMsg;// 消息
	private FragmentMine fragmentMine;// 我的
	private List<Fragment> fragmentList = new ArrayList<>();// fragment列表

	/**部件*/
	private List<View> viewList = new ArrayList<>();// 底部底部按钮
	private List<ImageView> imageViewList = new ArrayList<>();// 底部图标按钮
	private List<TextView> textViewList = new ArrayList<>();//底部文字
	private TextView textview_title ; // 头部标题
	private ImageView main_scan_iv,main_calendar_iv;//扫一扫，日历

	private EditText main_search_et;//搜索框
	private RelativeLayout relativeLayout_title;
	private LinearLayout tab;
	private int relativeLayout_title_h;
	private int screen_h;
	private int tab_h;
	/**
	 * These are public and static, so they can be read without an instance. noDataItemW is set in
	 * getScreenOtherH, while noDataItemH stays 0 until the tab's first pre-draw.
	 */
	public static int noDataItemW,noDataItemH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_main);
		init();
		// This runs after init because it registers listeners on relativeLayout_title and tab,
		// which init looks up.
		getScreenOtherH();
	}

	private void getScreenOtherH(){
		WindowManager wm = this.getWindowManager();

		screen_h = wm.getDefaultDisplay().getHeight();
		noDataItemW = wm.getDefaultDisplay().getWidth();

		ViewTreeObserver titleObserver = relativeLayout_title.getViewTreeObserver();
		// Heights are read in a pre-draw callback because views have no measured size until
		// layout; reading them directly in onCreate would give 0.
		titleObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				relativeLayout_title_h = relativeLayout_title.getMeasuredHeight();
				// The title listener removes itself after one measurement. The tab listener it
				// registers next stays attached, so tab_h and noDataItemH are recomputed before
				// every draw of the tab.
				relativeLayout_title.getViewTreeObserver().removeOnPreDrawListener(this);
				ViewTreeObserver tabObserver = tab.getViewTreeObserver();
				tabObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						tab_h = tab.getMeasuredHeight();
						getNoDataH();
						return true;
					}
				});
				return true;
			}
		});
   }
    private void getNoDataH(){
		// Example: a 1920-pixel screen with a 144-pixel title bar, a 150-pixel tab bar and a
		// 72-pixel status bar leaves 1920 - 144 - 150 - 72 = 1554. If the status bar lookup failed
		// it returns -1, which adds one pixel instead.
		noDataItemH = screen_h-relativeLayout_title_h-tab_h-getStatusHeight(this);
    }

	/**
	 * Looks up the platform's status_bar_height dimension through reflection on the internal dimen
	 * class and converts it to pixels. Any failure is printed and -1 is returned.
	 */
	public static int getStatusHeight(Context context) {
		int statusHeight = -1;
		try {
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
	private void init(){
		main_search_et = (EditText)findViewById(R.id.main_search_et);
		relativeLayout_title = (RelativeLayout)findViewById(R.id.relativelayout_title);
		tab = (LinearLayout) findViewById(R.id.tab);

		FragmentManager fm  = getSupportFragmentManager();
		// 实例化
		this.fragmentRoute = fm.findFragmentByTag("FragmentRoute") == null ? new FragmentRoute()
				: (FragmentRoute)fm.findFragmentByTag("FragmentRoute");
		this.fragmentSign = fm.findFragmentByTag("FragmentEvaluate") == null ? new FragmentSign()
				: (FragmentSign)fm.findFragmentByTag("FragmentEvaluate");
		this.fragmentMsg = fm.findFragmentByTag("FragmentMsg") == null ? new FragmentMsg()
				: (FragmentMsg)fm.findFragmentByTag("FragmentMsg");
		this.fragmentMine = fm.findFragmentByTag("FragmentMine") == null ? new FragmentMine()
				: (FragmentMine)fm.findFragmentByTag("FragmentMine");
		//fragment集合
		this.fragmentList.add(this.fragmentRoute);
		this.fragmentList.add(this.fragmentSign);
		this.fragmentList.add(this.fragmentMsg);
		this.fragmentList.add(this.fragmentMine);

		//底部按钮集合
		this.viewList.add(findViewById(R.id.tab_route_rl));
		this.viewList.add(findViewById(R.id.tab_sign_rl));
		this.viewList.add(findViewById(R.id.tab_msg_rl));
		this.viewList.add(findViewById(R.id.tab_mine_rl));

		//底部Icon按钮集合
		this.imageViewList.add((ImageView) findViewById(R.id.tab_route_iv));
		this.imageViewList.add((ImageView)findViewById(R.id.tab_sign_iv));
		this.imageViewList.add((ImageView)findViewById(R.id.tab_msg_iv));
		this.imageViewList.add((ImageView) findViewById(R.id.tab_mine_iv));

		//底部文字集合
		this.textViewList.add((TextView)findViewById(R.id.tab_route_tv));
		this.textViewList.add((TextView)findViewById(R.id.tab_sign_tv));
		this.textViewList.add((TextView)findViewById(R.id.tab_msg_tv));
		this.textViewList.add((TextView) findViewById(R.id.tab_mine_tv));

		// 标题
		this.textview_title = (TextView) findViewById(R.id.textview_title);
		// 主页面
		adapter = new FragmentRouterTabAdapter(this,this.fragmentList,this.viewList,
				this.imageViewList,this.textViewList,R.id.content_frameLayout,this.textview_title);

		//消息提示数字
		this.tab_msg_num = (TextView) findViewById(R.id.tab_msg_num);

		this.main_scan_iv = (ImageView)findViewById(R.id.main_scan_iv);
		this.main_calendar_iv = (ImageView)findViewById(R.id.enforce_main_calendar_iv);

		this.main_scan_iv.setOnClickListener(this);
		this.main_calendar_iv.setOnClickListener(this);

		this.main_search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.main_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search fires on the keyboard's send action or on a hardware Enter key. The event
				// is null for editor actions not caused by a key, hence the null check. Returning
				// true consumes the action.
				if(actionId == EditorInfo.IME_ACTION_SEND || (event!=null&&event.getKeyCode()== KeyEvent.KEYCODE_ENTER)){
					adapter.search(main_search_et.getText().toString());
					return true;

				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles the two header icons registered in init; any other view reaches the default
		// branch and does nothing.
		switch (v.getId()){
			case R.id.main_scan_iv:// 扫一扫

				goToOtherClass(CaptureActivity.class);
				break;
			case R.id.enforce_main_calendar_iv:
				goToOtherClass(CalendarActivity.class);
				break;
			default:
				break;
		}
	}
	// 双击返回
	private long waitTime = 2000;
	private long touchTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// touchTime starts at 0, so the first press always shows the hint. Example: a press at
			// 10000 ms records 10000, and another at 11500 ms is 1500 ms later, under waitTime
			// 2000, so Utils.exit runs. A press at 12500 would instead show the hint again and
			// restart the window.
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				Utils.exit();
			}
			// Back is always consumed here, so the default back handling is never reached.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 获得搜索框
	 */
    public EditText getEditText(){
		// Returns the same EditText whose send or Enter action triggers adapter.search.
		return this.main_search_et;
    }


 }
