/*
 * Hosts a four-tab message screen in which a ViewPager shows one child fragment per tab, with a
 * row of four tab labels and an underline image above it. A label click and a swipe both lead to
 * the same page index: the click jumps the pager and recolours the labels, and the page-change
 * listener slides the underline and recolours them too. The shared currIndex field remembers the
 * last selected tab so the underline animation knows where to start.
 */
package com.branezo.tourist.ui.enforce.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.enforce.fragment.msg.FragmentComplaint;
import com.branezo.tourist.ui.enforce.fragment.msg.FragmentPoloce;
import com.branezo.tourist.ui.enforce.fragment.msg.FragmentSignEnforce;
import com.branezo.tourist.ui.enforce.fragment.msg.FragmentWarn;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 *
 */
public class FragmentMsg extends BaseFragment {

	private View view;
	private ImageView line;
	private TextView warn;// 警告
	private TextView sign;
	private TextView police;
	private TextView complaint;
	private ViewPager viewPager;
	/**
	 * Label order must match the fragment order in fragments and the indices given to
	 * MyOnClickListener, because changeTextColor highlights by list position.
	 */
	private List<TextView> textViews = new ArrayList<TextView>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Start position for the next underline animation; onPageSelected reads it before overwriting
	 * it.
	 */
	private int currIndex = 0;// 当前页卡编号


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_enforce_msg_layou, container, false);
		init();
		return view;
	}

	private void init() {
		line = (ImageView) view.findViewById(R.id.bottom_line);
		warn = (TextView) view.findViewById(R.id.enforce_msg_warn);
		sign = (TextView) view.findViewById(R.id.enforce_msg_sign);
		police = (TextView) view.findViewById(R.id.enforce_msg_police);
		complaint = (TextView) view.findViewById(R.id.enforce_msg_complaint);
		viewPager = (ViewPager) view.findViewById(R.id.enforce_msg_viewPage);
		
		// Order here is sign, warn, complaint, police, not the order the fields were found.
		textViews.add(sign);
		textViews.add(warn);
		textViews.add(complaint);
		textViews.add(police);

		sign.setOnClickListener(new MyOnClickListener(0));
		warn.setOnClickListener(new MyOnClickListener(1));
		complaint.setOnClickListener(new MyOnClickListener(2));
		police.setOnClickListener(new MyOnClickListener(3));

		FragmentSignEnforce fragmentSign=new FragmentSignEnforce();
		FragmentWarn fragmentWarn=new FragmentWarn();
		FragmentComplaint fragmentComplaint=new FragmentComplaint();
		FragmentPoloce fragmentPolice=new FragmentPoloce();

		fragments.add(fragmentSign);
		fragments.add(fragmentWarn);
		fragments.add(fragmentComplaint);
		fragments.add(fragmentPolice);

		// Child fragment manager is used because these pages live inside this fragment rather than
		// the activity.
		viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(),
				fragments));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// At index 0 the labels keep their layout colours, because changeTextColor only runs from
		// a click or a page change.
		viewPager.setCurrentItem(0);
	}

	/**
	 *  改变颜色
	 * @param index
	 */
	private void changeTextColor(int index) {
		// Exactly one label, the one at index, turns blue and the rest grey; an index outside 0 to
		// 3 leaves every label grey.
		for (int i = 0; i < textViews.size(); i++) {
			if (i == index) {
				textViews.get(i).setTextColor(
						getResources().getColor(R.color.dodgerblue));
			} else {
				textViews.get(i).setTextColor(
						getResources().getColor(R.color.darkgrey));
			}
		}
	}

	/**
	 * One instance per label, each bound at creation to the pager index it opens.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Moving the pager also notifies MyOnPageChangeListener, which slides the underline.
			viewPager.setCurrentItem(index);
			changeTextColor(index);
			currIndex = index;

		}
	};

	/**
	 * 页卡切换监听
	 *
	 */
	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		/**
		 * Width of one tab slot, a quarter of Constant.W; with W of 1080 it is 270.
		 */
		private int one = Constant.W / 4;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Slides from the previous slot to the new one; going from tab 0 to tab 2 with a slot
			// of 270 moves the line from x 0 to x 540.
			Animation animation = new TranslateAnimation(currIndex
					* one, one * position, 0, 0);
			currIndex = position;
			// Keeps the line at its end position after the animation, which the next animation
			// relies on as its start.
			animation.setFillAfter(true);
			animation.setDuration(200);
			line.startAnimation(animation);
			changeTextColor(position);
		}
	}
}
