/*
 * Drives a four-tab bottom bar for the manager screen. Each tab view in viewList maps by index to
 * a fragment, an icon and a label; the click handler assigns 0 to route, 1 to statistics, 2 to
 * messages and 3 to mine. A click calls onCheckChanged, which pauses the current fragment, then
 * resumes or adds the chosen one, and lets showTab show it, hide the rest, recolour the labels and
 * update currentTab. changeImage reads currentTab before showTab overwrites it, so it can reset
 * the previous icon. The four lists must be index-aligned and hold at least four entries.
 */
package com.branezo.tourist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.ui.manager.fragment.FragmentManage;
import com.branezo.tourist.ui.manager.fragment.FragmentMessage;
import com.branezo.tourist.ui.manager.fragment.FragmentMine;
import com.branezo.tourist.ui.manager.fragment.FragmentRoute;

import java.util.List;

public class FragmentManagerTabAdapter implements View.OnClickListener {
    private List<Fragment> fragmentList;//fragment集合
    private List<ImageView> imageViewList;//底部栏图标集合
    private List<TextView> textViewList;//底部标签集合
    private int fragmentContentId;//Activity中所要被替换的区域的id
    /**
     * Starts at 1, so the constructor's first selection pauses the fragment at index 1 and resets
     * the statistics icon to its normal image.
     */
    private int currentTab = 1;//当前Tab页面索引
    private TextView title;//所要修改的标题
    private ManagerMainActivity activity;
    private List<View> viewList;//底部栏
    /**
     * Passed in by the activity; 1 or 2 opens the message tab at start, and any other value opens
     * the route tab.
     */
    private int jpush = -1;//跳转指示

    public FragmentManagerTabAdapter(ManagerMainActivity activity, List<Fragment> fragmentList, List<View> viewList, List<ImageView> imageViewList, List<TextView> textViewList, int fragmentContentId, TextView title, int jpush) {
        this.activity = activity;
        this.viewList = viewList;
        this.imageViewList = imageViewList;
        this.textViewList = textViewList;
        this.fragmentList = fragmentList;
        this.fragmentContentId = fragmentContentId;
        this.title = title;
        this.jpush = jpush;
        // Listeners are attached before the first selection, so every tab view reacts to clicks
        // from the start.
        setOnClickListener();
        //推送跳转时选中消息页，否则选中行程页
        if (jpush == 1 || jpush == 2) {
            this.onCheckChanged(2);
        } else {
            this.onCheckChanged(0);
        }
    }

    //底部栏单击事件
    private void setOnClickListener() {
        for (View view : viewList) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 选中查看
     *
     * @param index
     */
    private void onCheckChanged(int index) {
        // Only the iteration whose i equals index does any work, so an index outside the list
        // selects nothing.
        for (int i = 0; i < fragmentList.size(); i++) {
            if (i == index) {
                //选中状态
                Fragment fragment = fragmentList.get(i);
                FragmentTransaction ft = obtainFragmentTransaction();
                //获取当前的fragment,停掉当前的Fragment
                getCurrentFragment().onPause();
                // A fragment that is already attached is only resumed. Otherwise it is added to
                // the content container once, and later selections reuse it.
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    // The tag follows the fragment's class; a fragment of any other class is added
                    // with a null tag.
                    String tag = null;
                    if (fragment instanceof FragmentRoute) {
                        tag = "FragmentRoute";
                    } else if (fragment instanceof FragmentManage) {
                        tag = "FragmentManage";
                    } else if (fragment instanceof FragmentMessage) {
                        tag = "FragmentMessage";
                    } else if (fragment instanceof FragmentMine) {
                        tag = "FragmentMine";
                    }
                    ft.add(fragmentContentId, fragment, tag);
                }
                showTab(i);
                // The add transaction, if any, is committed after showTab has committed its own
                // show and hide transactions. Allowing state loss avoids the exception a plain
                // commit throws after the activity has saved its state.
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 切换Tab显示的状态
     *
     * @param index
     */
    private void showTab(int index) {
        // Each fragment gets its own transaction, committed at the end of its iteration.
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            FragmentTransaction ft = obtainFragmentTransaction();

            if (index == i) {
                changeImage(i);
                ft.show(fragment);
                textViewList.get(i).setTextColor(activity.getResources().getColor(R.color.dodgerblue));
                // The selected tab is made unclickable, so it cannot be picked again while it is
                // selected. That keeps changeImage from resetting the icon of the tab it just
                // highlighted.
                viewList.get(i).setClickable(false);
            } else {
                ft.hide(fragment);
                textViewList.get(i).setTextColor(activity.getResources().getColor(R.color.darkgrey));
                viewList.get(i).setClickable(true);
            }
            ft.commit();
        }
        // Set last, after changeImage has used the old value.
        currentTab = index;
    }

    /**
     * 切换图片状态
     *
     * @param index
     */
    private void changeImage(int index) {
        // Highlights the new tab's icon and switches the header. The route tab shows the
        // activity's edit text and hides the title; the other tabs do the reverse.
        switch (index) {
            case 0:
                imageViewList.get(0).setImageResource(R.mipmap.tab_route_pressed);
                activity.getEditText().setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
                break;
            case 1:
                imageViewList.get(1).setImageResource(R.mipmap.tab_statisrical_pre);
                activity.getEditText().setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                title.setPadding(30, 0, 0, 0);
                break;
            case 2:
                // Besides highlighting messages, this case also puts the route icon back to its
                // normal image.
                imageViewList.get(0).setImageResource(R.mipmap.tab_route_normal);
                imageViewList.get(2).setImageResource(R.mipmap.tab_msg_pressed);
                activity.getEditText().setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                break;
            case 3:
                imageViewList.get(3).setImageResource(R.mipmap.tab_mine_pressed);
                activity.getEditText().setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                break;
        }
        //恢复其他的状态
        switch (currentTab) {
            case 0:
                imageViewList.get(0).setImageResource(R.mipmap.tab_route_normal);
                break;
            case 1:
                imageViewList.get(1).setImageResource(R.mipmap.tab_statistical_normal);
                break;
            case 2:
                imageViewList.get(2).setImageResource(R.mipmap.tab_msg_normal);
                break;
            case 3:
                imageViewList.get(3).setImageResource(R.mipmap.tab_mine_normal);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case selects a tab, then adjusts the title and the activity's static header views;
        // a view id not listed here does nothing.
        switch (v.getId()) {
            case R.id.tab_route_rl:
                onCheckChanged(0);
                title.setVisibility(View.GONE);
                title.setText("行程");
                ManagerMainActivity.screen_iv.setVisibility(View.VISIBLE);
                ManagerMainActivity.screen_setting.setVisibility(View.GONE);
                break;
            case R.id.tab_msg_rl:
                onCheckChanged(2);
                title.setVisibility(View.VISIBLE);
                title.setText("消息");
                ManagerMainActivity.btnCancelSearch.setVisibility(View.GONE);
                ManagerMainActivity.screen_iv.setVisibility(View.GONE);
                ManagerMainActivity.screen_setting.setVisibility(View.GONE);
                break;
            case R.id.tab_mine_rl:
                onCheckChanged(3);
                title.setVisibility(View.VISIBLE);
                title.setText("我的");
                ManagerMainActivity.btnCancelSearch.setVisibility(View.GONE);
                ManagerMainActivity.screen_iv.setVisibility(View.GONE);
                ManagerMainActivity.screen_setting.setVisibility(View.GONE);
                break;
            case R.id.tab_statistical_rl:
                // In this case the header views are changed before the selection rather than after
                // it.
                ManagerMainActivity.btnCancelSearch.setVisibility(View.GONE);
                ManagerMainActivity.screen_iv.setVisibility(View.GONE);
                ManagerMainActivity.screen_setting.setVisibility(View.VISIBLE);
                onCheckChanged(1);
                title.setVisibility(View.VISIBLE);
                title.setText("统计");
                break;
        }
    }

    public void search(String edit) {
        // Search text reaches the route fragment only while tab 0 is shown; on other tabs it is
        // dropped. The cast relies on index 0 holding a FragmentRoute.
        if (currentTab == 0) {
            ((FragmentRoute) fragmentList.get(0)).search(edit);
        }
    }

    /**
     * FragmentTransaction
     *
     * @return
     */
    private FragmentTransaction obtainFragmentTransaction() {
        // Returns a new transaction from the activity's support fragment manager on each call; the
        // caller must commit it.
        return activity.getSupportFragmentManager().beginTransaction();
    }

    /**
     * 获取当前Fragment
     *
     * @return
     */
    private Fragment getCurrentFragment() {
        // Relies on currentTab being a valid index of fragmentList.
        return fragmentList.get(currentTab);
    }
}
