/*
 * Shows two message pages, audit and pending items, in a ViewPager with clickable tab labels and a
 * sliding underline. The first page shown depends on ManagerMainActivity.jpush. search sends a
 * query to whichever page currIndex names, and the static OnClickJPush switches pages through the
 * shared static pager.
 */
package com.branezo.tourist.ui.manager.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.ui.manager.fragment.message.FragmentAudit;
import com.branezo.tourist.ui.manager.fragment.message.FragmentDeal;

import java.util.ArrayList;
import java.util.List;

public class FragmentMessage extends BaseFragment {
	private View view;
	private TextView waiting_audit_tv;// 待我审核
	private TextView waiting_deal_event;// 待办中事件
	/**
	 * Static, and refreshed with the header's measured height on every pre-draw.
	 */
	public static int tab_title_h;
	private ImageView message_bottom_line;// 底部滚动条
	private FragmentAudit fragmentAudit;
	private FragmentDeal fragmentDeal;
	private LinearLayout manager_message_tab_title;
	/**
	 * Static so OnClickJPush can reach it; it refers to the pager of the most recently created
	 * view.
	 */
	private static ViewPager message_viewPage;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private List<TextView> textViews = new ArrayList<TextView>();
	private int currIndex = 0; // 当前页卡编号

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_manager_message_layout, container, false);

		init();
		initViewPager();

		return view;
	}

	private void init() {
		manager_message_tab_title = (LinearLayout) view.findViewById(R.id.manager_message_tab_title);
		manager_message_tab_title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				tab_title_h = manager_message_tab_title.getMeasuredHeight();
				return true;
			}
		});
		waiting_audit_tv = (TextView) view.findViewById(R.id.waiting_audit_tv);
		waiting_deal_event = (TextView) view.findViewById(R.id.waiting_deal_event);
		message_bottom_line = (ImageView) view.findViewById(R.id.message_bottom_line);
		message_viewPage = (ViewPager) view.findViewById(R.id.manager_message_viewPager);
		// Click indexes 0 and 1 match the page order in initViewPager and the label order in
		// textViews.
		waiting_audit_tv.setOnClickListener(new MyOnClickListener(0));
		waiting_deal_event.setOnClickListener(new MyOnClickListener(1));

		textViews.add(waiting_audit_tv);
		textViews.add(waiting_deal_event);
	}

	private void initViewPager() {
		fragmentAudit = new FragmentAudit();
		fragmentDeal = new FragmentDeal();
		fragments.add(fragmentAudit);
		fragments.add(fragmentDeal);
		message_viewPage.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragments));
		message_viewPage.setOnPageChangeListener(new MyOnPageChangeListener());
		// A jpush value of 2 opens the pending-items page; any other value opens the audit page.
		if (ManagerMainActivity.jpush == 2) {
			message_viewPage.setCurrentItem(1);
		}else{
			message_viewPage.setCurrentItem(0);
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			this.index = i;
		}


		@Override
		public void onClick(View v) {
			message_viewPage.setCurrentItem(index);
			changeTextColor(index);
			currIndex = index;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Half of Constant.W per tab: with W = 1080, one is 540, so the underline slides between 0
		 * and 540.
		 */
		private int one = Constant.W.intValue() / 2; // 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageSelected(int position) {
			Animation animation = new TranslateAnimation(currIndex * one, one
					* position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(200);
			message_bottom_line.startAnimation(animation);
			changeTextColor(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private void changeTextColor(int index) {
		for (int i = 0; i < textViews.size(); i++) {
			if (i == index) {
				// The selected label is line blue; the other label is dark grey.
				textViews.get(i).setTextColor(
						getResources().getColor(R.color.lineblue));
			} else {
				textViews.get(i).setTextColor(
						getResources().getColor(R.color.darkgrey));
			}
		}
	}

	public void search(String search) {
		// currIndex chooses the target: 0 goes to the audit page, 1 to the pending page, and any
		// other value drops the query.
		switch (currIndex) {
		case 0:
			fragmentAudit.search(search);
			break;
		case 1:
			fragmentDeal.search(search);
			break;

		default:
			break;
		}
	}

	public static void OnClickJPush(int type) {
		// Needs a created view first, since message_viewPage is assigned only in init; type is
		// used directly as the page index.
		message_viewPage.setCurrentItem(type);
	}
}
