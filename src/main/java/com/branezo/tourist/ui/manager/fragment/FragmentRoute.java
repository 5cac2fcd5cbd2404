/*
 * Hosts three route tabs (current, upcoming, past) in a ViewPager whose pages are FragmentNow,
 * FragmentWill and FragmentAlready. A tap on a tab label and a swipe of the pager both update the
 * shared currIndex and recolour the labels. A page swipe also slides the underline image by a
 * third of Constant.W. search forwards a query to the child at currIndex. sendBroadCastToChild
 * turns a JSON array into ModerInfo items and sends them by local broadcast, with an action chosen
 * by the tab type. The static tab_title_h records the measured height of the tab strip on each
 * pre-draw.
 */
package com.branezo.tourist.ui.manager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.manager.fragment.route.FragmentAlready;
import com.branezo.tourist.ui.manager.fragment.route.FragmentNow;
import com.branezo.tourist.ui.manager.fragment.route.FragmentWill;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentRoute extends BaseFragment {

	private View view;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private TextView route_now_tours, route_will_tours, route_already_tours;
	private ImageView route_bottom_line;
	private ViewPager route_viewPage;
	/**
	 * Stays 0 until tab_title first reaches a pre-draw pass; after that it holds the strip's last
	 * measured height in pixels.
	 */
	public static int tab_title_h = 0;
	private LinearLayout tab_title;
	
	/**
	 * The labels are stored in tab order (now, will, already), so list position i matches pager
	 * page i and the index used by changeTextColor.
	 */
	private List<TextView> textViews = new ArrayList<TextView>();

	private FragmentNow fragmentNow;
	private FragmentWill fragmentWill;
	private FragmentAlready fragmentAlready;

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	/**
	 * Index of the selected tab, 0 to 2; both listeners write it, and search reads it to pick the
	 * child.
	 */
	private int currIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_route_layout, container, false);
		init();
		initViewPager();
		return view;
	}

	private void init() {
		tab_title = (LinearLayout) view.findViewById(R.id.tab_title);
		// The listener stays registered and fires before every draw, so tab_title_h follows later
		// size changes; returning true lets each draw go ahead.
		tab_title.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						tab_title_h = tab_title.getMeasuredHeight();
						return true;
					}
				});

		route_now_tours = (TextView) view.findViewById(R.id.route_now_tours);
		route_will_tours = (TextView) view.findViewById(R.id.route_will_tours);
		route_already_tours = (TextView) view
				.findViewById(R.id.route_already_tours);
		route_bottom_line = (ImageView) view
				.findViewById(R.id.route_bottom_line);
		route_viewPage = (ViewPager) view.findViewById(R.id.route_viewPage);
		// 给每个Tab文字设置点击事件
		route_now_tours.setOnClickListener(new MyOnClickListener(0));
		route_will_tours.setOnClickListener(new MyOnClickListener(1));
		route_already_tours.setOnClickListener(new MyOnClickListener(2));

		textViews.add(route_now_tours);
		textViews.add(route_will_tours);
		textViews.add(route_already_tours);
	}

	/**
	 * The child fragments are created here, so search can be used only after onCreateView has run.
	 */
	private void initViewPager() {
		// 加入FragmentList
		fragmentNow = new FragmentNow();
		fragmentWill = new FragmentWill();
		fragmentAlready = new FragmentAlready();
		fragments.add(fragmentNow);
		fragments.add(fragmentWill);
		fragments.add(fragmentAlready);
		// getChildFragmentManager nests the pages inside this fragment, so their lifecycle follows
		// this fragment's.
		route_viewPage.setAdapter(new ViewPagerAdapter(
				getChildFragmentManager(), fragments));
		route_viewPage.setOnPageChangeListener(new MyOnPageChangeListener());
		route_viewPage.setCurrentItem(0);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Width of one tab in pixels; for example, W = 1080 gives 360. Integer division drops any
		 * remainder.
		 */
		private int one = Constant.W.intValue() / 3;

		@Override
		public void onPageSelected(int position) {
			// Slides the underline from the old tab's offset to the new one; for example, going
			// from tab 0 to tab 2 with one = 360 moves it from 0 to 720 px.
			Animation animation = new TranslateAnimation(currIndex * one, one
					* position, 0, 0);
			currIndex = position;
			// fillAfter keeps the underline at its end position, so the next animation starting
			// from currIndex * one lines up with it.
			animation.setFillAfter(true);
			animation.setDuration(200);
			route_bottom_line.startAnimation(animation);
			changeTextColor(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// If the tapped tab is already showing, ViewPager reports no page change, so the
			// colour and index are also set here.
			route_viewPage.setCurrentItem(index);
			changeTextColor(index);
			currIndex = index;
		}
	}

	/**
	 * [广播当前组件给子Fragment]
	 * 
	 * @param type
	 *            消息类型: 1=当前行程， 2=未来行程， 3=已往行程
	 * @param array
	 */
	public void sendBroadCastToChild(int type, JSONArray array, String count) {
		// Each element is turned into a string and parsed again as a JSONObject. Its status field
		// becomes the state type, and isReception is always false.
		ArrayList<ModerInfo> list = new ArrayList<ModerInfo>();
		for(int i=0;i<array.size();i++){
			JSONObject jsonObject=JSONObject.parseObject(array.get(i).toString());
			ModerInfo moderInfo = new ModerInfo();
			moderInfo.setName(jsonObject.getString("name"));
			moderInfo.setContent(jsonObject.getString("remark"));
			moderInfo.setItemId(jsonObject.getString("itemId"));
			moderInfo.setState(jsonObject.getString("state"));
			moderInfo.setType(jsonObject.getString("type"));
			moderInfo.setStateType(jsonObject.getString("status"));
			// The warning flag comes from StringUtils.isWarn, which uses the status and the type
			// read just above.
			moderInfo.setIsWarn(StringUtils.isWarn(moderInfo.getStateType(), moderInfo.getType()));
			moderInfo.setIsReception(false);
			moderInfo.setTime(jsonObject.getString("date"));
			list.add(moderInfo);
		}
		Intent intent = new Intent();
		intent.putExtra("data", list);
		intent.putExtra("total", count);
		LogUtil.e("广播---》" + list+"数量---"+count);
		// The action decides which child receives the list. A type other than 1, 2 or 3 leaves the
		// intent without an action.
		if (type == 1) {
			intent.setAction("com.branezo.tourist.ui.manager.fragment.route.fragmentnow.select");
		} else if (type == 2) {
			intent.setAction("com.branezo.tourist.ui.manager.fragment.route.fragmentwill.select");
		} else if (type == 3) {
			intent.setAction("com.branezo.tourist.ui.manager.fragment.route.fragmentalready.guideselect");
		}
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Colours the label at id lineblue and every other label darkgrey; an id outside 0 to 2 turns
	 * all of them grey.
	 */
	private void changeTextColor(int id) {
		for (int i = 0; i < textViews.size(); i++) {
			if (i == id) {
				textViews.get(i)
						.setTextColor(getResources().getColor(R.color.lineblue));
			} else {
				textViews
						.get(i)
						.setTextColor(getResources().getColor(R.color.darkgrey));
			}
		}
	}

	/**
	 * Sends the query only to the child on the current tab; the other tabs keep their previous
	 * search.
	 */
	public void search(String tip) {
		switch (currIndex) {
		case 0:
			fragmentNow.search(tip);
			break;
		case 1:
			fragmentWill.search(tip);
			break;
		case 2:
			fragmentAlready.search(tip);
			break;

		default:
			break;
		}
	}
}
