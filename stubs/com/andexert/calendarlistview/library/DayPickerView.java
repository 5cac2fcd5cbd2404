// Stand-in for com.andexert.calendarlistview.library.DayPickerView (traex/CalendarListview), which no Maven registry
// serves: a scrolling list of months, from the current month to December of controller.getMaxYear(). Tapping a day
// reports it; a second tap completes a range (see SimpleMonthAdapter). Takes no custom XML attributes.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DayPickerView extends ListView {
    private DatePickerController controller;
    private SimpleMonthAdapter adapter;

    public DayPickerView(Context context) {
        super(context);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setController(DatePickerController controller) {
        this.controller = controller;
        setUpAdapter();
        setAdapter(adapter);
    }

    /** Creates the adapter on first use, otherwise redraws the months (after a change to getSelectedDays()). */
    public void setUpAdapter() {
        if (adapter == null) {
            adapter = new SimpleMonthAdapter(getContext(), controller);
        }
        adapter.notifyDataSetChanged();
    }

    public SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> getSelectedDays() {
        return adapter.getSelectedDays();
    }

    public DatePickerController getController() {
        return controller;
    }
}
