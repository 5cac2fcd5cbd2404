/*
 * Hosts three route pages (now, will, already) in a ViewPager, with tab labels and an underline
 * that slides between three equal slots. Selecting a page also asks WebserviceImpl.guideItemList
 * for that page's state, which is position plus one. It turns the returned JSON list into
 * ModerInfo objects and hands them to the child page through a local broadcast whose action
 * depends on the page. The click listener and the page-change listener share currIndex, which
 * search also reads to pick the child that gets a keyword.
 */
package com.branezo.tourist.ui.guide.fragment;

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
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ViewPagerAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.guide.fragment.route.FragmentAlready;
import com.branezo.tourist.ui.guide.fragment.route.FragmentNow;
import com.branezo.tourist.ui.guide.fragment.route.FragmentWill;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FragmentRoute extends BaseFragment {
	private TextView route_now_tours,route_will_tours,route_already_tours;
	private ImageView route_bottom_line;
	private ViewPager route_viewPage;
	
	private FragmentNow fragmentNow;
	private FragmentWill fragmentWill;
	private FragmentAlready fragmentAlready;
	
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private List<TextView> textViews = new ArrayList<TextView>();
	private int currIndex = 0;
	private View view;
	private LinearLayout tab_title;
	/**
	 * Static and refreshed on each pre-draw of the tab row; it stays 0 until the first pre-draw.
	 */
	public static int tab_title_h;
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Only delegates to the base class.
		super.onOptionsMenuClosed(menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_route_layout, container, false);
		// init has to run first, because initViewPager uses the pager found there.
		init();
		initViewPager();
		return view;
	}
	
	private void init() {
		tab_title = (LinearLayout) view.findViewById(R.id.tab_title);
       ViewTreeObserver vto = tab_title.getViewTreeObserver();   
       // Returning true lets drawing continue; the listener is never removed, so every pre-draw
       // re-reads the height.
       vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {   
            @Override  
            public boolean onPreDraw() {  
            	tab_title_h = tab_title.getMeasuredHeight();
                return true;   
            }   
        });  
		route_now_tours = (TextView)view.findViewById(R.id.route_now_tours);
		route_will_tours = (TextView)view.findViewById(R.id.route_will_tours);
		route_already_tours = (TextView)view.findViewById(R.id.route_already_tours);
		route_bottom_line = (ImageView)view.findViewById(R.id.route_bottom_line);
		route_viewPage = (ViewPager)view.findViewById(R.id.route_viewPage);
		// Indices 0 to 2 match the order of textViews and fragments.
		route_now_tours.setOnClickListener(new MyOnClickListener(0));
		route_will_tours.setOnClickListener(new MyOnClickListener(1));
		route_already_tours.setOnClickListener(new MyOnClickListener(2));
		
		textViews.clear();
		textViews.add(route_now_tours);
		textViews.add(route_will_tours);
		textViews.add(route_already_tours);
	}
	
	private void initViewPager() {
		fragmentNow = new FragmentNow();
		fragmentWill = new FragmentWill();
		fragmentAlready = new FragmentAlready();
		fragments.clear();
		fragments.add(fragmentNow);
		fragments.add(fragmentWill);
		fragments.add(fragmentAlready);
		// The child fragment manager keeps the pages nested in this fragment.
		route_viewPage.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragments));
		route_viewPage.setOnPageChangeListener(new MyOnPageChangeListener());
		route_viewPage.setCurrentItem(0);
	}
	
	/**
	 * 主动刷新当前页
	 */
	public void sendBroadCastToChild(int position,JSONArray list,String total) {
		// position here is 1-based (1 now, 2 will, 3 already); any other value leaves the intent
		// without an action.
		List<ModerInfo> data = new ArrayList<ModerInfo>();
		for (int i = 0; i < list.size(); i++) {
			// Each element is re-parsed from its string form; the JSON "state" field goes to state
			// and "status" goes to stateType.
			JSONObject jsonObject = JSONObject.parseObject(list.get(i).toString());
			ModerInfo moderInfo = new ModerInfo();
			moderInfo.setName(jsonObject.getString("name"));
			moderInfo.setContent(jsonObject.getString("remark"));
			moderInfo.setItemId(jsonObject.getString("itemId"));
			moderInfo.setState(jsonObject.getString("state"));
			moderInfo.setType(jsonObject.getString("type"));
			moderInfo.setStateType(jsonObject.getString("status"));
			moderInfo.setAbnormal("abnormal");
			// isWarn reads stateType and type, so it has to come after both setters.
			moderInfo.setIsWarn(StringUtils.isWarn(moderInfo.getStateType(), moderInfo.getType()));
			moderInfo.setIsReception(false);
			moderInfo.setTime(jsonObject.getString("date"));
			data.add(moderInfo);
		}
		Intent intent = new Intent();
		// The list goes in as a Serializable extra; total is passed on as the raw string from the
		// response.
		intent.putExtra("data", (Serializable)data);
		intent.putExtra("total", total);
		
		if (position == 1) {
			intent.setAction("com.branezo.tourist.ui.guide.fragment.route.fragmentnow.select");
		} else if (position == 2) {
			intent.setAction("com.branezo.tourist.ui.guide.fragment.route.fragmentwill.select");
		} else if (position == 3) {
			intent.setAction("com.branezo.tourist.ui.guide.fragment.route.fragmentalready.guideselect");
		}
		// LocalBroadcastManager delivers only to receivers registered with it inside this app's
		// process.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Same as the page colouring: the selected tab turns lineblue and the rest darkgrey.
	 */
	private void changeTextColor(int positon) {
		for (int i = 0; i < textViews.size(); i++) {
			if (i == positon) {
				textViews.get(i).setTextColor(getResources().getColor(R.color.lineblue));
			} else {
				textViews.get(i).setTextColor(getResources().getColor(R.color.darkgrey));
			}
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		
		private int index = 0;
		public MyOnClickListener(int i) {
			this.index = i;
		}
		@Override
		public void onClick(View v) {
			// The page change fires onPageSelected, which animates from the old currIndex and
			// updates it; this assignment repeats the same value.
			route_viewPage.setCurrentItem(index);
			changeTextColor(index);
			currIndex = index;
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * One third of Constant.W; with 1080 that gives 360, so going from page 0 to page 2 moves
		 * the line from 0 to 720.
		 */
		private int one = Constant.W.intValue() / 3;
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(final int position) {
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);// 平移动画
			currIndex = position;
			animation.setFillAfter(true);// 设定动画后是否停在动画结束的位置
			animation.setDuration(200);
			route_bottom_line.startAnimation(animation);
			changeTextColor(position);
			// The server state is one more than the page index (page 0 asks for "1"); the same +1
			// picks the broadcast action.
			int state = position + 1;
			WebserviceImpl webserviceImpl = new WebserviceImpl();
			// A new request is made on every page selection, including returning to a page already
			// shown.
			String managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
			webserviceImpl.guideItemList(managerId, state+"", "1", "10", "", new WebService.HttpResponseListener() {
				@Override
				public void onResult(String result) {
					JSONObject jsonObject = JSONObject.parseObject(result);
					String total = jsonObject.getString("total");
					// position is final so the callback can use it; the list field is re-parsed as
					// a JSONArray from its string form.
					sendBroadCastToChild(position+1,JSONArray.parseArray(jsonObject.get("list").toString()),total);
				}
				@Override
				public void onError(Call call, Exception e) {
					
				}
			});
		}
	}
	
	public void search(String keyword){
		// Relies on initViewPager having created the three children; currIndex 0 to 2 maps to now,
		// will and already.
		switch (currIndex) {
		case 0:
			fragmentNow.search(keyword);
			break;
			
		case 1:
			fragmentWill.search(keyword);
			break;
		
		case 2:
			fragmentAlready.search(keyword);
			break;
			
		default:
			break;
		}
	}
}
