/*
 * Drives the four-tab bottom bar of CompanyMainActivity. Each tab view's click calls
 * onCheckChanged with an index. That method adds the fragment to fragmentContentId the first time
 * it is shown, then calls showTab, which shows that fragment, hides the others, recolours the
 * labels and makes only the selected tab unclickable. changeImage swaps the pressed and normal
 * icons and toggles the activity's search bar. currentTab is the shared state: it is read before a
 * switch to find the outgoing tab and updated at the end of showTab. The constructor selects tab
 * 0.
 */
package com.branezo.tourist.adapter.company;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.ui.company.CompanyMainActivity;
import com.branezo.tourist.ui.company.fragment.FragmentEvaluate;
import com.branezo.tourist.ui.company.fragment.FragmentMine;
import com.branezo.tourist.ui.company.fragment.FragmentMsg;
import com.branezo.tourist.ui.company.fragment.FragmentRoute;

import java.util.List;

public class FragmentCompanyTabAdapter implements View.OnClickListener {

    /**
     * The four lists are index-aligned: entry i in each belongs to the same tab. changeImage and
     * onClick assume the order route, msg, evaluate, mine.
     */
    private List<Fragment> fragmentList;
    private List<View> viewList;
    private List<ImageView> imageViewList;
    private List<TextView> textViewList;

    private CompanyMainActivity activity;

    private TextView textview_title;
    /**
     * Starts at 1, so the constructor's first switch to tab 0 sets the route icon to pressed and
     * then resets the msg icon to normal before currentTab becomes 0.
     */
    private int currentTab = 1; //当前Tab页面索引

    private int fragmentContentId; //Fragment内容替换id

    public FragmentCompanyTabAdapter(CompanyMainActivity activity,
                                     List<Fragment> fragmentList,
                                     List<View> viewList,
                                     List<ImageView> imageViewList,
                                     List<TextView> textViewList,
                                     int fragmentContentId,
                                     TextView textview_title) {
        this.activity = activity;
        this.viewList = viewList;
        this.imageViewList = imageViewList;
        this.textViewList = textViewList;
        this.fragmentList = fragmentList;
        this.fragmentContentId = fragmentContentId;
        this.textview_title = textview_title;

        // Listeners are attached before the initial selection, so every tab view is wired up even
        // though showTab later changes its clickability.
        setOnClickListener();
        onCheckChanged(0);
    }

    private void setOnClickListener() {
        for (View view : viewList) {
            view.setOnClickListener(this);
        }

    }

    /**
     * Only the loop pass where i equals index does any work; an index outside the fragment list
     * changes nothing.
     */
    private void onCheckChanged(int index) {
        for (int i = 0; i < fragmentList.size(); i++) {
            if (i == index) {
                Fragment fragment = fragmentList.get(i);
                FragmentTransaction fragmentTransaction = obtainFragmentTransaction();
                // Calls onPause directly on the fragment at currentTab, before currentTab is moved
                // to the new index.
                getCurrentFragment().onPause();
                // An already added fragment only gets onResume called; a new one is added under a
                // tag chosen by its class.
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    // The tag stays null if the fragment is none of the four known classes.
                    String tag = null;
                    if (fragment instanceof FragmentRoute) {
                        tag = "FragmentRoute";
                    } else if (fragment instanceof FragmentMsg) {
                        tag = "FragmentMsg";
                    } else if (fragment instanceof FragmentEvaluate) {
                        tag = "FragmentEvaluate";
                    } else if (fragment instanceof FragmentMine)
                        tag = "FragmentMine";
                    fragmentTransaction.add(fragmentContentId, fragment, tag);
                }
                // showTab commits its own show and hide transactions first, and the add
                // transaction built above is committed after it.
                showTab(i);
                fragmentTransaction.commit();
            }
        }

    }

    private void showTab(int idx) {
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            // Each fragment gets its own transaction, committed at the end of the same loop pass.
            FragmentTransaction ft = obtainFragmentTransaction();

            if (idx == i) {
                changeImage(i);
                ft.show(fragment);
                textViewList.get(i).setTextColor(activity.getResources().getColor(R.color.dodgerblue));
                // The selected tab is made non-clickable, so tapping it again does not re-run the
                // switch; all other tabs are re-enabled.
                viewList.get(i).setClickable(false);
            } else {
                ft.hide(fragment);
                textViewList.get(i).setTextColor(activity.getResources().getColor(R.color.darkgrey));
                viewList.get(i).setClickable(true);
            }
            ft.commit();
        }
        // Updated only after changeImage, so changeImage's restore step still sees the previously
        // selected tab.
        currentTab = idx; //更新目标tab为当前tab
    }

    /**
     * 切换按钮的图片
     *
     * @param index 选中的Tab索引
     */
    private void changeImage(int index) {
        // Besides the icon, tab 0 shows both the activity's relative layout and its edit text;
        // tabs 1 to 3 hide the relative layout only.
        switch (index) {
            case 0:
                imageViewList.get(0).setImageResource(R.mipmap.tab_route_pressed);
                activity.getRelativeLayout().setVisibility(View.VISIBLE);
                activity.getEditText().setVisibility(View.VISIBLE);
                break;
            case 1:
                imageViewList.get(1).setImageResource(R.mipmap.tab_msg_pressed);
                activity.getRelativeLayout().setVisibility(View.GONE);
                break;
            case 2:
                imageViewList.get(2).setImageResource(R.mipmap.details_complain_pressed);
                activity.getRelativeLayout().setVisibility(View.GONE);
                break;
            case 3:
                imageViewList.get(3).setImageResource(R.mipmap.tab_mine_pressed);
                activity.getRelativeLayout().setVisibility(View.GONE);
                break;
        }

        // Resets the icon of the previously selected tab, which currentTab still holds at this
        // point.
        switch (currentTab)//还原
        {
            case 0:
                imageViewList.get(0).setImageResource(R.mipmap.tab_route_normal);
                break;
            case 1:
                imageViewList.get(1).setImageResource(R.mipmap.tab_msg_normal);
                break;
            case 2:
                imageViewList.get(2).setImageResource(R.mipmap.details_complain_normal);
                break;
            case 3:
                imageViewList.get(3).setImageResource(R.mipmap.tab_mine_normal);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, then sets the screen title after the fragment
        // switch.
        switch (v.getId()) {
            case R.id.tab_route_rl:
                onCheckChanged(0);
                textview_title.setText("行程");
                break;
            case R.id.tab_msg_rl:
                onCheckChanged(1);
                textview_title.setText("消息");
                break;
            case R.id.tab_evaluate_rl:
                onCheckChanged(2);
                textview_title.setText("评价");
                break;
            case R.id.tab_mine_rl:
                onCheckChanged(3);
                textview_title.setText("我的");
                break;
        }
    }

    /**
     * 获取一个FragmentTransaction
     *
     * @return 新的FragmentTransaction
     */
    private FragmentTransaction obtainFragmentTransaction() {
        // Each call begins a new transaction, so every caller must commit the one it receives.
        return activity
                .getSupportFragmentManager().beginTransaction();
    }

    private Fragment getCurrentFragment() {

        return fragmentList.get(currentTab);
    }


    /**
     * 仅在行程Tab时执行搜索
     *
     * @param keyword 搜索关键字
     */
    public void search(String keyword) {

        // Forwards the keyword only while tab 0 is selected; the cast relies on fragmentList's
        // first entry being a FragmentRoute.
        if (currentTab == 0)
            ((FragmentRoute) fragmentList.get(0)).search(keyword);
    }
}
