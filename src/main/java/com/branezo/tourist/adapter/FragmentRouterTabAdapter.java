/*
 * Controls a tab bar: each view in viewList gets this object as its click listener, and a click
 * switches the visible fragment, the tab icons and label colours, and the title. A switch pauses
 * the current fragment, then resumes the target if it is already added or adds it under a tag,
 * shows it and hides the rest. The fragment, view, image and text lists are indexed in parallel by
 * tab, and changeImage assumes four tabs. search forwards a query to the route fragment only while
 * tab 0 is current.
 */
package com.branezo.tourist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.guide.fragment.FragmentMine;
import com.branezo.tourist.ui.guide.fragment.FragmentMsg;
import com.branezo.tourist.ui.guide.fragment.FragmentRoute;
import com.branezo.tourist.ui.guide.fragment.FragmentSign;

import java.util.List;

public class FragmentRouterTabAdapter implements View.OnClickListener {
	/**
	 * Starts at 1, not 0, so the constructor's switch to tab 0 pauses fragmentList[1] and resets
	 * image 1 to its normal icon.
	 */
	private int currentTab = 1; // 当前Tab页面索引
	private GuideMainActivity activity; // Fragment所属的Activity
	private int fragmentContentId; // Activity中所要被替换的区域的id

	/*Fragment类型list*/
	private List<Fragment> fragmentList;
	/*控件View类型list*/
	private List<View> viewList;
	/*控件ImageView类型list*/
	private List<ImageView> imageViewList;
	/*控件Textview类型list*/
	private List<TextView> textViewList;
	/*主页里面的title*/
	private TextView title;
	/*构造器*/
	public FragmentRouterTabAdapter(GuideMainActivity activity,
									List<Fragment> fragmentList,
									List<View> viewList,
									List<ImageView> imageViewList,
									List<TextView> textViewList,
									int fragmentContentId,
									TextView title) {
		this.activity = activity;
		this.viewList = viewList;
		this.imageViewList = imageViewList;
		this.textViewList = textViewList;
		this.fragmentList = fragmentList;
		this.fragmentContentId = fragmentContentId;
		this.title = title;

		/*为list中的控件设置监听*/
		setOnClickListener();

		/*默认点击第一个tab*/
		onCheckChanged(0);
	}

	private void setOnClickListener(){
		for(View view: viewList){
			view.setOnClickListener(this);
		}
	}

	/**
	 * 切换tab
	 * 
	 */
	private void onCheckChanged(int index) {
		// The loop only locates index, so an index outside the list does nothing. The current
		// fragment is paused, and an already added target resumed, by direct lifecycle calls.
		for (int i = 0; i < fragmentList.size(); i++) {
			if (i == index) {

				Fragment fragment = fragmentList.get(i);
				FragmentTransaction ft = obtainFragmentTransaction();
				getCurrentFragment().onPause(); // 暂停当前tab
				if (fragment.isAdded()) {
					fragment.onResume(); // 启动目标tab的onResume()
				} else {

					// Tags let the fragment manager find these fragments later; FragmentSign is
					// registered as FragmentEvaluate, and any other fragment class is added with a
					// null tag.
					String tag = null;
					if(fragment instanceof FragmentRoute) {
						tag = "FragmentRoute";
					}else if(fragment instanceof FragmentSign) {
						tag = "FragmentEvaluate";
					}else if(fragment instanceof FragmentMsg) {
						tag = "FragmentMsg";
					}else if(fragment instanceof FragmentMine) {
						tag = "FragmentMine";
					}
					ft.add(fragmentContentId, fragment,tag);

				}
				// showTab commits its own transactions, one per fragment, before this transaction
				// with the add is committed.
				showTab(i); // 显示目标tab
				ft.commit();



			}
		}
	}

	/**
	 * 切换tab
	 * 
	 * @param index
	 */
	private void showTab(int index) {
		// The target tab becomes non-clickable, so tapping it again does nothing; every other tab
		// is hidden, greyed and left clickable.
		for (int i = 0; i < fragmentList.size(); i++) {
			Fragment fragment = fragmentList.get(i);
			FragmentTransaction ft = obtainFragmentTransaction();

			if (index == i) {

				changeImage(i);
				ft.show(fragment);
				textViewList.get(i).setTextColor(activity.getResources().getColor(R.color.dodgerblue));
				viewList.get(i).setClickable(false);
			} else {
				ft.hide(fragment);


				textViewList.get(i).setTextColor(activity.getResources().getColor(R.color.darkgrey));
				viewList.get(i).setClickable(true);
			}
			ft.commit();
		}

		// Updated only after changeImage, which relies on currentTab still holding the previous
		// tab so it can reset that tab's icon.
		currentTab = index; // 更新目标tab为当前tab
	}

	/**
	 * 切换按钮图片
	 * @param index 图片索引值
     */
	private void changeImage(int index){
		// Sets the pressed icon for the new tab first, then the normal icon for the old one; the
		// edit text is visible only on tab 0, the one tab that search acts on.
		switch(index){
			case 0:
				imageViewList.get(0).setImageResource(R.mipmap.tab_route_pressed);
				activity.getEditText().setVisibility(View.VISIBLE);
				break;
			case 1:
				imageViewList.get(1).setImageResource(R.mipmap.tab_sign_pressed);
				activity.getEditText().setVisibility(View.INVISIBLE);
				break;
			case 2:
				imageViewList.get(2).setImageResource(R.mipmap.tab_msg_pressed);
				activity.getEditText().setVisibility(View.INVISIBLE);
				break;
			case 3:
				imageViewList.get(3).setImageResource(R.mipmap.tab_mine_pressed);
				activity.getEditText().setVisibility(View.INVISIBLE);
				break;
		}
		switch(currentTab){
			case 0:
				imageViewList.get(0).setImageResource(R.mipmap.tab_route_normal);
				break;
			case 1:
				imageViewList.get(1).setImageResource(R.mipmap.tab_sign_normal);
				break;
			case 2:
				imageViewList.get(2).setImageResource(R.mipmap.tab_msg_normal);
				break;
			case 3:
				imageViewList.get(3).setImageResource(R.mipmap.tab_mine_normal);
				break;
		}
	}

	/**
	 * 点击按钮事件
     */
	@Override
	public void onClick(View v) {
		// The cases must match the ids of the views in viewList; the title is set after the switch
		// completes.
		switch (v.getId()) {
			case R.id.tab_route_rl:				//行程
				onCheckChanged(0);
				title.setText("行程");
				break;
			case R.id.tab_sign_rl:				//签到
				onCheckChanged(1);
				title.setText("签到");
				break;
			case R.id.tab_msg_rl:				//消息
				onCheckChanged(2);
				title.setText("消息");
				break;
			case R.id.tab_mine_rl:				//我的
				onCheckChanged(3);
				title.setText("我的");
				break;
		}
	}

	/**
	 * 在行程页中搜索
	 */
	public void search(String name){
		// fragmentList[0] must be a FragmentRoute, or the cast throws.
		if(currentTab == 0) {
			((FragmentRoute) fragmentList.get(0)).search(name);
		}
	}

	/**
	 * 获取一个Fragment事务
     */
	private FragmentTransaction obtainFragmentTransaction() {

		return activity
			.getSupportFragmentManager().beginTransaction();
	}

	/**
	 * 获取当前tab的Fragment
     */
	private Fragment getCurrentFragment() {
		return fragmentList.get(currentTab);
	}
}
