/*
 * Builds a tabbed message screen: a row of tab labels above a ViewPager of child fragments, with
 * an underline image that slides under the chosen tab. There are four tabs, or five when the
 * application properties map holds projectType "1", which adds the report label and page. init and
 * initViewPager each make that check on their own, so textViews and fragments keep matching
 * indices. A tab tap and a swipe both end in changeTextColor, and both listeners share currIndex
 * as the tab the underline last moved to.
 */
package com.branezo.tourist.ui.guide.fragment;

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

import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.guide.fragment.msg.FragmentMsgComplain;
import com.branezo.tourist.ui.guide.fragment.msg.FragmentMsgEnforce;
import com.branezo.tourist.ui.guide.fragment.msg.FragmentMsgReport;
import com.branezo.tourist.ui.guide.fragment.msg.FragmentMsgRoute;
import com.branezo.tourist.ui.guide.fragment.msg.FragmentMsgSign;
import com.branezo.tourist.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentMsg extends Fragment{
	private TextView msg_route_tv,msg_complaint_tv,msg_sign_tv,msg_enforce_tv,msg_report_tv;
	private ViewPager msg_viewPager;
	private ImageView msg_bottom_line,iv_blue_line;
	private View msg_remind;
	/**
	 * Tab labels in page order; changeTextColor colours by index, so this list must stay aligned
	 * with fragments.
	 */
	private List<TextView> textViews = new ArrayList<TextView>();
	
	private FragmentMsgRoute msgRoute;
	private FragmentMsgComplain msgComplain;
	private FragmentMsgSign msgSign;
	private FragmentMsgEnforce msgEnforce;
	private FragmentMsgReport msgReport;
	
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Tab the underline currently sits under; the next slide animation starts from this slot.
	 */
	private int currIndex = 0;
	private View view;
    LinearLayout tab_title;
    /**
     * Static, so it holds its default 0 until some tab row has passed a pre-draw, then the last
     * height measured.
     */
    public static int tab_title_h;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_msg_layout, container, false);
		// init must run first: initViewPager and the page-change listener use the pager and the
		// blue line view found there.
		init();
		initViewPager();
		return view;
	}
	
	private void init() {
		tab_title = (LinearLayout) view.findViewById(R.id.tab_title);
	       ViewTreeObserver vto = tab_title.getViewTreeObserver();   
	       // Returning true lets the draw go ahead; the listener is never removed, so the height
	       // is re-read on every pre-draw.
	       vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {   
	            @Override  
	            public boolean onPreDraw() {  
	            	tab_title_h = tab_title.getMeasuredHeight();
	                return true;   
	            }   
	        });  
		msg_route_tv = (TextView)view.findViewById(R.id.msg_route_tv);
		msg_complaint_tv = (TextView)view.findViewById(R.id.msg_complaint_tv);
		msg_sign_tv = (TextView)view.findViewById(R.id.msg_sign_tv);
		msg_enforce_tv = (TextView)view.findViewById(R.id.msg_enforce_tv);
		msg_report_tv = (TextView)view.findViewById(R.id.msg_report_tv);
		msg_bottom_line = (ImageView)view.findViewById(R.id.msg_bottom_line);
		iv_blue_line = (ImageView)view.findViewById(R.id.iv_blue_line);
		msg_viewPager = (ViewPager)view.findViewById(R.id.msg_viewPager);
		                                
		// The lists are fields created once, so clearing avoids duplicates if onCreateView runs
		// again on the same instance.
		textViews.clear();
		textViews.add(msg_route_tv);
		textViews.add(msg_complaint_tv);
		textViews.add(msg_sign_tv);
		textViews.add(msg_enforce_tv);
		// Prefixing "" turns the value into its string form, so any value whose text is "1"
		// counts; the same test appears in initViewPager and in MyOnPageChangeListener.
		if (Utils.isnotNull(MyApplication.propertiesmap.get("projectType"))&&"1".equals(""+MyApplication.propertiesmap.get("projectType"))) {
			msg_report_tv.setVisibility(View.VISIBLE);
			textViews.add(msg_report_tv);
		} else {
			msg_report_tv.setVisibility(View.GONE);
		}
		// Indices 0 to 4 match the positions of the labels in textViews and of the pages in
		// fragments.
		msg_route_tv.setOnClickListener(new MyOnClickListener(0));
		msg_complaint_tv.setOnClickListener(new MyOnClickListener(1));
		msg_sign_tv.setOnClickListener(new MyOnClickListener(2));
		msg_enforce_tv.setOnClickListener(new MyOnClickListener(3));
		msg_report_tv.setOnClickListener(new MyOnClickListener(4));
	}
	
	private void initViewPager() {
		msgRoute = new FragmentMsgRoute();
		msgComplain = new FragmentMsgComplain();
		msgSign = new FragmentMsgSign();
		msgEnforce = new FragmentMsgEnforce();
		fragments.clear();
		fragments.add(msgRoute);
		fragments.add(msgComplain);
		fragments.add(msgSign);
		fragments.add(msgEnforce);
		if (Utils.isnotNull(MyApplication.propertiesmap.get("projectType"))&&"1".equals(""+MyApplication.propertiesmap.get("projectType"))) {
			msgReport = new FragmentMsgReport();
			fragments.add(msgReport);
		} 
		// The child fragment manager nests the pages inside this fragment.
		msg_viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragments));
		msg_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		msg_viewPager.setCurrentItem(0);
	}

	/**
	 * Colours the tab at positon blue and every other tab grey; if positon is past the end of the
	 * list, all tabs turn grey.
	 */
	private void changeTextColor(int positon) {
		for (int i = 0; i < textViews.size(); i++) {
			if (i == positon) {
				textViews.get(i).setTextColor(getResources().getColor(R.color.dodgerblue));
			} else {
				textViews.get(i).setTextColor(getResources().getColor(R.color.darkgrey));
			}
		}
	}


	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int index) {
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			// setCurrentItem reports a real page change to MyOnPageChangeListener, which animates
			// from the old currIndex and updates it; the assignment that follows leaves the same
			// value.
			msg_viewPager.setCurrentItem(index);
			currIndex = index;
			changeTextColor(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Width of one tab slot: Constant.W split over the tab count, e.g. 1080 / 5 = 216.
		 */
		private int one = 0;
		public MyOnPageChangeListener() {
			if (Utils.isnotNull(MyApplication.propertiesmap.get("projectType"))&&"1".equals(""+MyApplication.propertiesmap.get("projectType"))) {
				one = Constant.W.intValue() / 5;
				iv_blue_line.setVisibility(View.VISIBLE);
			} else {
				one = Constant.W.intValue() / 4;
				iv_blue_line.setVisibility(View.GONE);
			}
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int position) {
			// Offsets are relative to the line's laid-out place, so slot 0 means no offset; with
			// one = 216, going from tab 1 to tab 3 moves it from 216 to 648.
			Animation animation = new TranslateAnimation(one * currIndex, one* position, 0, 0);//平移动画
			currIndex = position;
			animation.setFillAfter(true);//设定动画后是否停在动画结束的位置
			animation.setDuration(200);
			msg_bottom_line.startAnimation(animation);
			changeTextColor(position);
		}
	}
}
