/*
 * Shows three statistics pages in a ViewPager under a tab header with a sliding underline. Tab
 * clicks and page swipes both update currIndex, move the underline and recolour the tab labels.
 * While the fragment is registered with EventBus (from onCreateView to onDestroy), a "setdata"
 * event passes its start and end dates to all three child pages.
 */
package com.branezo.tourist.ui.manager.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.base.BaseBean;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.manager.fragment.statistical.FragmentCustomer;
import com.branezo.tourist.ui.manager.fragment.statistical.FragmentDestination;
import com.branezo.tourist.ui.manager.fragment.statistical.FragmentTeam;
import com.branezo.tourist.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentManage extends BaseFragment {
	/**
	 * Static so other classes can read it; refreshed with the header's measured height on every
	 * pre-draw.
	 */
	public static int tab_title_h;
	private View view;
	private ViewPager rank_viewPager;
	private List<TextView> textViews = new ArrayList<TextView>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private TextView customer_rank;// 客户排名
	private TextView destination_rank;// 目的地排名
	private TextView team_trip;// 年度组团行情
	private ImageView rank_bottom_line;// 底部滚动条
	/**
	 * Start position of the next underline animation; stays in step with the selected page.
	 */
	private int currIndex = 0; // 当前页卡编号
	private FragmentDestination fragmentDestination;
	private FragmentCustomer fragmentCustomer;
	private FragmentTeam fragmentTeam;
	LinearLayout statis_tab_title;
	private View msg_remind;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.frame_statistical_layout, container, false);
		// Without this registration upData never receives "setdata" events; onDestroy undoes it.
		EventBus.getDefault().register(this);
		init();
		initViewPager();
		return view;
	}

	private void init() {
		statis_tab_title = (LinearLayout) view.findViewById(R.id.statis_tab_title);
		statis_tab_title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				tab_title_h = statis_tab_title.getMeasuredHeight();
				// Returning true lets the frame be drawn.
				return true;
			}
		});
		customer_rank = (TextView) view.findViewById(R.id.customer_rank);
		destination_rank = (TextView) view.findViewById(R.id.destination_rank);
		team_trip = (TextView) view.findViewById(R.id.team_trip);
		rank_bottom_line = (ImageView) view.findViewById(R.id.rank_bottom_line);
		rank_viewPager = (ViewPager) view.findViewById(R.id.rank_viewPage);
		// List order must match page order 0, 1, 2, because changeTextColor pairs list index with
		// page index.
		textViews.add(customer_rank);
		textViews.add(destination_rank);
		textViews.add(team_trip);
		customer_rank.setOnClickListener(new MyOnClickListener(0));
		destination_rank.setOnClickListener(new MyOnClickListener(1));
		team_trip.setOnClickListener(new MyOnClickListener(2));
	}

	private void initViewPager() {
		fragmentCustomer = new FragmentCustomer();
		fragmentDestination = new FragmentDestination();
		fragmentTeam = new FragmentTeam();
		fragments.add(fragmentCustomer);
		fragments.add(fragmentDestination);
		fragments.add(fragmentTeam);
		// Uses the child fragment manager because the pages are nested inside this fragment.
		rank_viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragments));
		rank_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		rank_viewPager.setCurrentItem(0);
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			rank_viewPager.setCurrentItem(index);
			// currIndex is set after setCurrentItem, so onPageSelected, if it runs, still animates
			// from the old tab.
			currIndex = index;
			changeTextColor(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Width of one tab slot, from a third of Constant.W: with W = 1080, one is 360, and going
		 * from page 0 to page 2 slides the line from 0 to 720.
		 */
		private int one = Constant.W.intValue() / 3; // 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageSelected(int position) {
			Animation animation = new TranslateAnimation(currIndex * one, one
					* position, 0, 0);
			currIndex = position;
			// Keeps the underline at its end position after the animation instead of snapping
			// back.
			animation.setFillAfter(true);
			animation.setDuration(200);
			rank_bottom_line.startAnimation(animation);
			changeTextColor(position);
			LogUtil.e("121212121");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}
	}

	private void changeTextColor(int index) {
		for (int i = 0; i < textViews.size(); i++) {
			if (i == index) {
				// The selected label is dodger blue; every other label is dark grey.
				textViews.get(i).setTextColor(getResources().getColor(R.color.dodgerblue));
			} else {
				textViews.get(i).setTextColor(
						getResources().getColor(R.color.darkgrey));
			}
		}
	}

	@Subscriber(tag = "setdata")
	private void upData(BaseBean bean) {
		// All three pages are refreshed, so pages not on screen also get the new date range.
		fragmentCustomer.refreshData(bean.getStartDate(),bean.getEndDate());
		fragmentDestination.refreshData(bean.getStartDate(),bean.getEndDate());
		fragmentTeam.refreshData(bean.getStartDate(),bean.getEndDate());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	
	

}
