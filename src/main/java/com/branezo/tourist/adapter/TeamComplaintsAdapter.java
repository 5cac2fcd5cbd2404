package com.branezo.tourist.adapter;

import android.content.Context;

/**
 * 团队的投诉记录（各 FragmentEnforce 中声明，行同 ComplaintAdapter：投诉内容 remark，时间 date）
 */
public class TeamComplaintsAdapter extends ComplaintAdapter {

    /**
     * Same rows and map keys as ComplaintAdapter; adds no behaviour.
     */
    public TeamComplaintsAdapter(Context context) {
        super(context);
    }
}
