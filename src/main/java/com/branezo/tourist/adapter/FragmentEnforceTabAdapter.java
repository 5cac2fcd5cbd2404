/*
 * Runs a four-tab bottom bar that swaps fragments inside one container of the activity. Clicks on
 * the tab views map their IDs to indices 0 to 3. onCheckChanged adds the chosen fragment on first
 * use under a class-based tag, then showTab shows it, hides the rest, colors the labels, swaps the
 * icons and records it as currentTab. The fragment, view, icon and label lists are read by the
 * same index, so they must share one order. turnToFragment is a separate, replace-based path that
 * finds or creates a fragment by tag.
 */
package com.branezo.tourist.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.ui.enforce.EnforceMainActivity;
import com.branezo.tourist.ui.enforce.FragmentEnforceSign;
import com.branezo.tourist.ui.enforce.fragment.FragmentEnforce;
import com.branezo.tourist.ui.enforce.fragment.FragmentMine;
import com.branezo.tourist.ui.enforce.fragment.FragmentMsg;

import java.util.List;

public class FragmentEnforceTabAdapter implements View.OnClickListener {
    private EnforceMainActivity activity; //Activity

    private List<View> viewList; //布局list
    private List<ImageView> imageViewList; //底部按钮的图标
    private List<TextView> textViewList; //底部文字

    private List<Fragment> fragmentList; //添加的fragment
    /**
     * Container view ID that onCheckChanged adds fragments into.
     */
    private int fragmentContentId; //fragment装载的id位置

    /**
     * Index of the tab now shown. changeImage reads it as the previous tab, so showTab updates it
     * only after the icons change.
     */
    private int currentTab; //当前的页面

    public FragmentEnforceTabAdapter(EnforceMainActivity activity, List<Fragment> fragmentList, List<View> viewList, List<ImageView> imageViewList, List<TextView> textViewList, int fragmentContentId) {
        // Starting at 1 makes the first onCheckChanged(0) pause fragmentList.get(1) and reset icon
        // 1 to normal, so the list needs at least two fragments.
        currentTab = 1;
        this.activity = activity;
        this.viewList = viewList;
        this.imageViewList = imageViewList;
        this.textViewList = textViewList;
        this.fragmentList = fragmentList;
        this.fragmentContentId = fragmentContentId;
        setOnClickListener();
        onCheckChanged(0); //默认选中第一个
    }

    @Override
    public void onClick(View view) {
        // Each case needs a matching view in viewList, because only views in that list get this
        // listener.
        switch (view.getId()) {
            case R.id.enforce_tab_enforce_rl: //执法
                onCheckChanged(0);
                break;
            case R.id.enforce_tab_sign_rl: //签到
                onCheckChanged(1);
                break;
            case R.id.enforce_tab_msg_rl: //信息
                onCheckChanged(2);
                break;
            case R.id.enforce_tab_mine_rl: //我的
                onCheckChanged(3);
                break;
            default:
                break;
        }
    }

    private void setOnClickListener() {
        for (View view : viewList) {
            view.setOnClickListener(this);
        }
    }

    //选在选择另外一个Tab的时候
    private void onCheckChanged(int tab) {
        // Only the matching index does any work, so a tab outside the list's range changes
        // nothing.
        for (int index = 0; index < fragmentList.size(); index++) {
            if (index == tab) {
                //获取事务
                Fragment fragment = fragmentList.get(index);
                FragmentTransaction ft = obtainFragmentTransaction();
                // Calls the lifecycle method directly on the outgoing fragment instead of going
                // through the fragment manager.
                getCurrentFragment().onPause();// 暂停当前fragment(原生fragment)
                // 判断当前的Fragment是否添加过 如果已经添加了所有要显示的Fragment
                /**
                 * 如果这个Fragment使用了add方法添加到事务中了，那么使用show方法显示就可以了。没有添加的Fragment先使用add方法把它添加到事务中。
                 * (没有添加的Fragment需要判断下,防止重复添加)
                 */
                if (fragment.isAdded()) {
                    // An already added fragment only needs resuming and showing; adding it again
                    // would attach a second instance.
                    fragment.onResume(); // 启动目标fragment
                } else {
                    //通过ft 添加
                    //判断fragment 是第几个 然后添加
                    String tag = null;
                    // The tag comes from the fragment's class so it can later be found by
                    // findFragmentByTag; a class not listed here is added with a null tag.
                    if (fragment instanceof FragmentEnforce) {
                        tag ="FragmentEnforce";
                    } else if (fragment instanceof FragmentMsg) {
                        tag = "FragmentMsg";
                    } else if (fragment instanceof FragmentMine) {
                        tag = "FragmentMine";
                    } else if (fragment instanceof FragmentEnforceSign) {
                        tag = "FragmentEnforceSign";
                    }
                    ft.add(fragmentContentId, fragment, tag);
                }
                // showTab commits its own show and hide transactions before this ft, which carries
                // only the add, is committed.
                showTab(index); // 显示目标tab
                ft.commit();
            }
        }
    }

    // 切换tab
    private void showTab(int tab) {
        // Opens and commits a separate transaction for each fragment rather than one for all of
        // them.
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            FragmentTransaction ft = obtainFragmentTransaction();
            if (tab == i) {
                //展示出来
                changeImage(i);
                ft.show(fragment);
                //修改颜色
                textViewList.get(i).setTextColor(activity.getResources().getColor(R.color.dodgerblue));
                //如果展示的是当前的Fragment 就不能点击 反之才能
                viewList.get(i).setClickable(false);

            } else {
                // The shown tab was made unclickable, so tapping it again does not rerun the
                // switch; the others stay clickable.
                ft.hide(fragment);
                textViewList.get(i).setTextColor(activity.getResources().getColor(R.color.darkgrey));
                viewList.get(i).setClickable(true);
            }
            ft.commit();
        }
        currentTab = tab; //更新目标tab为当前tab
    }

    /**
     * Sets the new tab's pressed icon first, then resets currentTab's icon to normal. With the
     * constructor's values, tab 0 becomes pressed and tab 1 normal. If index equaled currentTab
     * the reset would win, which the unclickable current tab prevents.
     */
    private void changeImage(int index) {
        switch (index) {
            case 0:
                imageViewList.get(0).setImageResource(R.mipmap.tab_enforce_pressed);
                break;
            case 1:
                imageViewList.get(1).setImageResource(R.mipmap.tab_sign_pressed);
                break;
            case 2:
                imageViewList.get(2).setImageResource(R.mipmap.tab_msg_pressed);
                break;
            case 3:
                imageViewList.get(3).setImageResource(R.mipmap.tab_mine_pressed);
                break;
        }

        //还原之前的页面标识
        switch (currentTab) {
            case 0:
                imageViewList.get(0).setImageResource(R.mipmap.tab_enforce_normal);
                break;
            case 1:
                imageViewList.get(1).setImageResource(R.mipmap.tab_sign_noraml);
                break;
            case 2:
                imageViewList.get(2).setImageResource(R.mipmap.tab_msg_normal);
                break;
            case 3:
                imageViewList.get(3).setImageResource(R.mipmap.tab_mine_normal);
                break;
        }
    }

    //开启一个新的事务
    private FragmentTransaction obtainFragmentTransaction() {
        return activity.getSupportFragmentManager().beginTransaction();
    }

    //获取碎片
    private Fragment getCurrentFragment() {
        // Reads currentTab, so it must be a valid index into fragmentList.
        return fragmentList.get(currentTab);
    }

    /**
     * Looks up a fragment by tag, or creates one by reflection with an empty argument Bundle if
     * none exists. A fragment not yet added gets args merged into its arguments and replaces
     * whatever sits in R.id.fragment_content, with fade animations. A fragment that is already
     * added is left unchanged.
     */
    private void turnToFragment(FragmentManager fm, Class<? extends Fragment> fclass, String tag, Bundle args) {
        Fragment fragment = fm.findFragmentByTag(tag);

        boolean isFragmentExist = true;

        if (fragment == null) {
            isFragmentExist = false;
            try {
                fragment = fclass.newInstance();
                Bundle arguments = new Bundle();
                fragment.setArguments(arguments);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // 将要跳转到的目标fragment不已经加到ui中
        if (!fragment.isAdded()) {
            if (args != null && !args.isEmpty()) {
                // putAll overwrites keys already present in the fragment's arguments and keeps the
                // others.
                fragment.getArguments().putAll(args); // 将参数替换到原有的参数上
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);

            // Only a newly created fragment is given the tag; one found by tag already carries it.
            if (isFragmentExist) {
                ft.replace(R.id.fragment_content, fragment);
            } else {
                ft.replace(R.id.fragment_content, fragment, tag);
            }

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }
    }
}
