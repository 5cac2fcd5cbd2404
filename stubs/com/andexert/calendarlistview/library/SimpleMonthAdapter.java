// Stand-in for com.andexert.calendarlistview.library.SimpleMonthAdapter (traex/CalendarListview), which no Maven
// registry serves: one row per month, a grid of day cells. A tap calls onDayOfMonthSelected(year, month, day), then:
// with no open range it starts one (first), with a first day it closes it (last, reported by onDateRangeSelected).
// Unlike the original (java.util.Calendar months 0-11), months here are 1-12 throughout, as the callers treat 0 as unset.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Calendar;

public class SimpleMonthAdapter extends BaseAdapter {
    /**
     * Weekday labels are fixed Chinese text here, and weeks always start on Sunday, because the
     * offset is taken from Calendar.SUNDAY; the library takes the labels and the first day of the
     * week from the locale and the Calendar.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED = Color.rgb(0x1E, 0x90, 0xFF);
    private static final int IN_RANGE = Color.rgb(0xBB, 0xDE, 0xFB);

    private final Context context;
    private final DatePickerController controller;
    private final SelectedDays<CalendarDay> selectedDays = new SelectedDays<>();
    private final int startYear;
    private final int startMonth;

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        Calendar now = Calendar.getInstance();
        startYear = now.get(Calendar.YEAR);
        startMonth = now.get(Calendar.MONTH) + 1;
    }

    public SelectedDays<CalendarDay> getSelectedDays() {
        return selectedDays;
    }

    @Override
    public int getCount() {
        return Math.max(0, (controller.getMaxYear() - startYear) * 12 + 13 - startMonth);
    }

    @Override
    public Object getItem(int position) {
        int index = startMonth - 1 + position;
        return new CalendarDay(startYear + index / 12, index % 12 + 1, 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarDay month = (CalendarDay) getItem(position);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));

        TextView title = new TextView(context);
        title.setText(month.year + "年" + month.month + "月");
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, (int) (6 * dp));
        view.addView(title);

        LinearLayout week = newRow();
        for (String w : WEEK) {
            week.addView(newCell(w, Color.GRAY), cellParams());
        }
        view.addView(week);

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(month.year, month.month - 1, 1);
        int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int cell = 0; cell < offset + days; cell++) {
            if (cell % 7 == 0) {
                row = newRow();
                view.addView(row);
            }
            if (cell < offset) {
                row.addView(new View(context), cellParams());
                continue;
            }
            final CalendarDay day = new CalendarDay(month.year, month.month, cell - offset + 1);
            TextView tv = newCell(String.valueOf(day.day), Color.BLACK);
            tv.setMinHeight((int) (40 * dp));
            if (day.equals(selectedDays.getFirst()) || day.equals(selectedDays.getLast())) {
                tv.setBackgroundColor(SELECTED);
                tv.setTextColor(Color.WHITE);
            } else if (selectedDays.getFirst() != null && selectedDays.getLast() != null
                    && day.compareTo(selectedDays.getFirst()) > 0 && day.compareTo(selectedDays.getLast()) < 0) {
                tv.setBackgroundColor(IN_RANGE);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayTapped(day);
                }
            });
            row.addView(tv, cellParams());
        }
        while (row != null && row.getChildCount() < 7) {
            row.addView(new View(context), cellParams());
        }
        return view;
    }

    protected void onDayTapped(CalendarDay day) {
        // A null controller is tolerated here; the library calls it without a check.
        if (controller != null) {
            controller.onDayOfMonthSelected(day.year, day.month, day.day);
        }
        setSelectedDay(day);
    }

    public void setSelectedDay(CalendarDay day) {
        if (selectedDays.getFirst() != null && selectedDays.getLast() == null) {
            // An earlier second tap is swapped in here, so first never comes after last; the
            // library stores the second tap as last as it comes.
            if (day.compareTo(selectedDays.getFirst()) < 0) {
                selectedDays.setLast(selectedDays.getFirst());
                selectedDays.setFirst(day);
            } else {
                selectedDays.setLast(day);
            }
            if (controller != null) {
                controller.onDateRangeSelected(selectedDays);
            }
        } else if (selectedDays.getLast() != null) {
            selectedDays.setFirst(day);
            selectedDays.setLast(null);
        } else {
            selectedDays.setFirst(day);
        }
        notifyDataSetChanged();
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private TextView newCell(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private static LinearLayout.LayoutParams cellParams() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    public static class CalendarDay implements Serializable, Comparable<CalendarDay> {
        public final int year;
        public final int month;
        public final int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public int compareTo(CalendarDay o) {
            return Integer.compare((year * 100 + month) * 100 + day, (o.year * 100 + o.month) * 100 + o.day);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CalendarDay && compareTo((CalendarDay) o) == 0;
        }

        @Override
        public int hashCode() {
            return (year * 100 + month) * 100 + day;
        }

        @Override
        public String toString() {
            return year + "-" + month + "-" + day;
        }
    }

    public static class SelectedDays<K> implements Serializable {
        private K first;
        private K last;

        public K getFirst() {
            return first;
        }

        public void setFirst(K first) {
            this.first = first;
        }

        public K getLast() {
            return last;
        }

        public void setLast(K last) {
            this.last = last;
        }
    }
}
