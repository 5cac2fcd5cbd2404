/*
 * Hosts three child list pages in a ViewPager below a three-tab title row, and keeps the tab
 * colours, a sliding underline and the shared currIndex in step. Tab clicks and swipes both go
 * through the pager. Each page selection fetches the first ten items for status position + 1 and
 * sends them to the matching child as an app-local broadcast, using one action per status. Search
 * text goes to whichever child currIndex names. init must run before initViewPager, because init
 * assigns the pager and tab views.
 */
package com.branezo.tourist.ui.company.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.company.fragment.route.FragmentAlready;
import com.branezo.tourist.ui.company.fragment.route.FragmentNow;
import com.branezo.tourist.ui.company.fragment.route.FragmentWill;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 企业公司行程单Fragment(包含正在执行、即将执行、已经执行行程单)
 */
public class FragmentRoute extends Fragment {

	private View view;
	// Tab Title 高度
	public static int tab_title_h = 0;
	// Tab显示内容TextView
	private TextView route_now_tours, route_will_tours, route_already_tours;
	// Tab 底部线
	private ImageView route_bottom_line;
	private ViewPager route_viewPage;
	// 当前页卡编号
	private int currIndex = 0;
	// Tab标签
	private LinearLayout tab_title;
	/* Fragment */
	// 正在执行
	private FragmentNow fragmentNow;
	// 即将执行
	private FragmentWill fragmentWill;
	// 已经执行
	private FragmentAlready fragmentAlready;
	// 页面集合
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	// 界面Tab TextView集合
	private List<TextView> textViews = new ArrayList<TextView>();

	/** 业务员ID **/
	private String managerId;
	/** 业务员类型 **/
	private String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden on entry and pans the window instead of resizing it when
		// the keyboard opens; this changes the host activity's window, not only this fragment's
		// view.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		view = inflater.inflate(R.layout.frame_route_layout, container, false);
		// init must come first: it assigns route_viewPage and the tab views that initViewPager and
		// both listeners use.
		init();
		initViewPager();
		return view;
	}

	@SuppressWarnings("deprecation")
	private void init() {
		tab_title = (LinearLayout) view.findViewById(R.id.tab_title);
		ViewTreeObserver vto = tab_title.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Runs before every draw of the tab row and stores its measured height in the
				// static tab_title_h, so the value follows later re-layouts; returning true lets
				// the draw proceed.
				tab_title_h = tab_title.getMeasuredHeight();
				return true;
			}
		});
		// Manager id and type are read once from the application object and sent with every list
		// request made in onPageSelected.
		managerId = ((MyApplication) getActivity().getApplication()).getManagerId();
		type = ((MyApplication) getActivity().getApplication()).getType();

		this.route_now_tours = (TextView) view.findViewById(R.id.route_now_tours);
		this.route_will_tours = (TextView) view.findViewById(R.id.route_will_tours);
		this.route_already_tours = (TextView) view.findViewById(R.id.route_already_tours);
		this.route_bottom_line = (ImageView) view.findViewById(R.id.route_bottom_line);
		this.route_viewPage = (ViewPager) view.findViewById(R.id.route_viewPage);

		// Indices 0, 1 and 2 must match both the order of textViews below and the order fragments
		// are added in initViewPager, because a single index drives the pager page, the
		// highlighted text and currIndex.
		this.route_now_tours.setOnClickListener(new MyOnClickListener(0));
		this.route_will_tours.setOnClickListener(new MyOnClickListener(1));
		this.route_already_tours.setOnClickListener(new MyOnClickListener(2));

		this.textViews.add(this.route_now_tours);
		this.textViews.add(this.route_will_tours);
		this.textViews.add(this.route_already_tours);
	}

	/**
	 * 初始化页面
	 */
	private void initViewPager() {
		this.fragmentNow = new FragmentNow();
		this.fragmentWill = new FragmentWill();
		this.fragmentAlready = new FragmentAlready();
		// 关联页面
		this.fragments.add(fragmentNow);
		this.fragments.add(fragmentWill);
		this.fragments.add(fragmentAlready);
		// 适配器
		route_viewPage.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragments));
		// 选择器
		route_viewPage.setOnPageChangeListener(new MyOnPageChangeListener());
		// 设置初始页面
		route_viewPage.setCurrentItem(0);
	}

	/**
	 * 切换Tab 文字颜色切换
	 * 
	 * @param position
	 */
	private void changeTextColor(int position) {
		// Colours only the tab at position blue and every other tab grey; a position outside 0..2
		// leaves all tabs grey.
		for (int i = 0; i < textViews.size(); i++) {
			if (i == position) {
				textViews.get(i).setTextColor(getResources().getColor(R.color.dodgerblue));
			} else {
				textViews.get(i).setTextColor(getResources().getColor(R.color.darkgrey));
			}
		}
	}

	/**
	 * TabTitle 点击事件
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// If this changes the page, the pager calls onPageSelected, which animates from the
			// old currIndex and starts a fetch. currIndex is assigned afterwards, so it also
			// equals index when the tab was already showing.
			route_viewPage.setCurrentItem(index);
			changeTextColor(index);
			currIndex = index;
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		// 动画图片偏移量
		private int one = Constant.W.intValue() / 3;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(final int position) {
			// Each tab is one third of Constant.W, so the underline slides between multiples of
			// that width. With a width of 1080, one is 360, and moving from tab 0 to tab 2
			// translates from 0 to 720 pixels. currIndex must be read here before it is
			// overwritten.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			// Fill-after keeps the underline at its end offset; without it the line would jump
			// back to its layout position when the animation ends.
			animation.setFillAfter(true);
			animation.setDuration(200);
			route_bottom_line.startAnimation(animation);
			// 改变字体颜色
			changeTextColor(position);
			WebserviceImpl wb = new WebserviceImpl();
			// Asks for page 1 with 10 rows for status position + 1, so pager positions 0..2 become
			// statuses 1..3; only the first page is fetched here.
			wb.businessItemList("", position + 1 + "", type, managerId, "1", "10", new WebService.HttpResponseListener() {
				@Override
				public void onResult(String result) {
					JSONObject resultJson = JSONObject.parseObject(result);
					String total = resultJson.getString("total");
					// The same position + 1 value picks the broadcast action, so the list reaches
					// the child for the selected page.
					sendBroadCastToChild((position + 1), JSONArray.parseArray(resultJson.getString("list")), total);
				}

				@Override
				public void onError(Call call, Exception e) {

				}
			});
		};

	}

	/**
	 * 发送广播到Child
	 * 
	 * @param index
	 * @param jsonArray
	 * @param total
	 */
	public void sendBroadCastToChild(int index, JSONArray jsonArray, String total) {
		// Converts each JSON row to a ModerInfo. An abnormal value of "0" means no warning; any
		// other value, including a missing one, sets the warning flag.
		ArrayList<ModerInfo> data = new ArrayList<ModerInfo>();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject object = JSONObject.parseObject(jsonArray.get(i).toString());
			ModerInfo info = new ModerInfo();
			info.setName(object.getString("name"));
			info.setContent(object.getString("remark"));
			info.setItemId(object.getString("itemId"));
			info.setState(object.getString("state"));
			info.setType(object.getString("type"));
			info.setStateType(object.getString("status"));
			info.setIsWarn("0".equals(object.getString("abnormal")) ? false : true);
			info.setIsReception(false);// 该行程单没有接待中
			info.setTime(object.getString("date"));
			data.add(info);
		}
		Intent intent = new Intent();
		intent.putExtra("data", data);
		intent.putExtra("total", total);
		// Index 1, 2 and 3 select the action for the now, will and already child; any other index
		// leaves the intent with no action.
		if (index == 1) {
			intent.setAction("com.branezo.tourist.ui.company.fragment.route.fragmentnow.businessselect");
		} else if (index == 2) {
			intent.setAction("com.branezo.tourist.ui.company.fragment.route.fragmentwill,businessselect");
		} else if (index == 3) {
			intent.setAction("com.branezo.tourist.ui.company.fragment.route.fragmentalready.businessselect");
		}
		// Limiting the broadcast to this app's package keeps other apps from receiving the list.
		intent.setPackage(getActivity().getPackageName());
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Search
	 * 
	 * @param value
	 */
	public void search(String value) {
		// Forwards the text to the child for the page in currIndex, which the click and
		// page-select handlers keep current; a value outside 0..2 does nothing.
		switch (currIndex) {
		case 0:
			fragmentNow.search(value);
			break;
		case 1:
			fragmentWill.search(value);
			break;
		case 2:
			fragmentAlready.search(value);
			break;
		default:
			break;
		}
	}
}
