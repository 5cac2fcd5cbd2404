/*
 * Subclasses must implement onSelectDate; the other callbacks have empty bodies, so a subclass
 * overrides only the ones it needs.
 */
package com.branezo.tourist.view.caldroid;

import android.view.View;

import java.util.Date;

/**
 * CaldroidFragment的回调：点日期必须处理，其余可选
 */
public abstract class CaldroidListener {

    /**
     * Receives the tapped day as a midnight Date, together with its cell view.
     */
    public abstract void onSelectDate(Date date, View view);

    public void onLongClickDate(Date date, View view) {
    }

    /** month为1-12 */
    public void onChangeMonth(int month, int year) {
    }

    public void onCaldroidViewCreated() {
    }
}
