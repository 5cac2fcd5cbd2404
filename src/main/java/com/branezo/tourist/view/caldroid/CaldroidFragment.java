/*
 * Shows one month as a grid of day cells built from monthDates. The arrow buttons and horizontal
 * flings call changeMonth, which rebuilds the shared dates list through refreshView. Clicks and
 * long clicks on a cell look up the same list by position and go to the CaldroidListener, and the
 * confirm button posts a message to the Handler from setHandler. Per-day background and text
 * colors are stored under dayKey integers and read when cells are drawn, so callers set them and
 * then call refreshView. Month, year and flags are read from the arguments bundle when the view is
 * created, which is how restoreStatesFromKey takes effect.
 */
package com.branezo.tourist.view.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.tourist.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 月历：左右箭头或横向滑动换月，点日期回调CaldroidListener，可给某天设置背景和文字颜色；
 * 底部“确定”按钮给setHandler设置的Handler发送 msg=32156520
 */
public class CaldroidFragment extends Fragment {

    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String ENABLE_SWIPE = "enableSwipe";
    public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
    /**
     * Sent as a string under the key msg in the message data, so the receiving Handler compares
     * strings.
     */
    public static final String CONFIRM_MSG = "32156520";

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private int month;
    private int year;
    private boolean enableSwipe = true;
    private boolean sixWeeksInCalendar = true;

    /**
     * Keyed by dayKey, so any time within a day hits the same entry; a later call for the same day
     * replaces the value.
     */
    private final Map<Integer, Integer> backgroundForDate = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> textColorForDate = new HashMap<Integer, Integer>();
    /**
     * The days shown in the grid, in cell order; the adapter and both click listeners index into
     * it by position, so it changes only through refreshView.
     */
    private final List<Date> dates = new ArrayList<Date>();

    private CaldroidListener caldroidListener;
    private Handler handler;

    private Button leftArrowButton;
    private TextView monthTitle;
    private DateAdapter adapter;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    public Button getLeftArrowButton() {
        return leftArrowButton;
    }

    public void setBackgroundResourceForDate(int backgroundRes, Date date) {
        backgroundForDate.put(dayKey(date), backgroundRes);
    }

    public void setTextColorForDate(int textColorRes, Date date) {
        textColorForDate.put(dayKey(date), textColorRes);
    }

    /** 重新生成当前月的日期并重画 */
    public void refreshView() {
        // Before onCreateView or after onDestroyView there are no views to update; year and month
        // still apply at the next refresh.
        if (adapter == null) {
            return;
        }
        dates.clear();
        dates.addAll(monthDates(year, month, sixWeeksInCalendar));
        monthTitle.setText(year + "年" + month + "月");
        adapter.notifyDataSetChanged();
    }

    public Bundle getSavedStates() {
        Bundle bundle = new Bundle();
        bundle.putInt(MONTH, month);
        bundle.putInt(YEAR, year);
        bundle.putBoolean(ENABLE_SWIPE, enableSwipe);
        bundle.putBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
        return bundle;
    }

    public void saveStatesToKey(Bundle outState, String key) {
        outState.putBundle(key, getSavedStates());
    }

    /**
     * Only copies the saved bundle into the arguments, which onCreateView reads, so it must run
     * before the view is created to have any effect.
     */
    public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            setArguments(savedInstanceState.getBundle(key));
        }
    }

    /**
     * 某月（month为1-12）在日历上显示的日期：从该月1号所在周的周日开始，到最后一天所在周的周六；
     * sixWeeks为true时补足6周
     */
    public static List<Date> monthDates(int year, int month, boolean sixWeeks) {
        // clear drops the time of day, so every generated Date is at midnight.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        // Number of leading days taken from the previous month, e.g. a month starting on a
        // Wednesday (DAY_OF_WEEK 4) gives (4 - 1 + 7) % 7 = 3.
        int lead = (cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 7) % 7;
        int days = lead + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rounds up to whole weeks: lead 3 and 31 days give (34 + 6) / 7 * 7 = 35 cells; with
        // sixWeeks it is always 42, which fits any month since lead is at most 6 and a month has
        // at most 31 days.
        int cells = sixWeeks ? 42 : (days + 6) / 7 * 7;
        // Step back to the Sunday that starts the first row; Calendar rolls into the previous
        // month as needed.
        cal.add(Calendar.DAY_OF_MONTH, -lead);
        List<Date> result = new ArrayList<Date>();
        for (int i = 0; i < cells; i++) {
            result.add(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    private static int dayKey(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Packs the day as year * 10000 + month * 100 + day, so month 3 day 5 ends in 0305; month
        // and day stay below 100, so different days never collide.
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        // Starts from today's month, kept as 1-12 throughout, and then lets the arguments override
        // it.
        month = today.get(Calendar.MONTH) + 1;
        year = today.get(Calendar.YEAR);
        Bundle args = getArguments();
        if (args != null) {
            month = args.getInt(MONTH, month);
            year = args.getInt(YEAR, year);
            // Flags missing from the arguments fall back to true, not to their current field
            // values.
            enableSwipe = args.getBoolean(ENABLE_SWIPE, true);
            sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, true);
        }

        View view = inflater.inflate(R.layout.caldroid_fragment, container, false);
        monthTitle = (TextView) view.findViewById(R.id.caldroid_fragment_month);
        leftArrowButton = (Button) view.findViewById(R.id.caldroid_fragment_left);
        leftArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        view.findViewById(R.id.caldroid_fragment_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        view.findViewById(R.id.caldroid_fragment_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no handler set the tap does nothing; obtainMessage makes that handler the
                // message's target.
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("msg", CONFIRM_MSG);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        });

        LinearLayout weekDays = (LinearLayout) view.findViewById(R.id.caldroid_fragment_weekdays);
        for (String day : WEEK_DAYS) {
            TextView tv = new TextView(getActivity());
            tv.setText(day);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.GRAY);
            weekDays.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        GridView grid = (GridView) view.findViewById(R.id.caldroid_fragment_grid);
        adapter = new DateAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (caldroidListener != null) {
                    // position is the index into dates that the adapter used to draw this cell.
                    caldroidListener.onSelectDate(dates.get(position), v);
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (caldroidListener != null) {
                    caldroidListener.onLongClickDate(dates.get(position), v);
                }
                // Consuming the long click keeps a normal click from firing as well.
                return true;
            }
        });
        final GestureDetector swipe = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Fling callbacks can arrive without a down event, so null events are ignored.
                if (!enableSwipe || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Counts only a fling longer than 100 pixels that is more horizontal than
                // vertical; a leftward fling (dx < 0) moves to the next month.
                if (Math.abs(dx) > 100 && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
                    changeMonth(dx < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector returns true, the grid's own touch handling is skipped for
                // that event; otherwise the grid processes it, which is how item clicks arrive.
                return swipe.onTouchEvent(event);
            }
        });
        // Fills dates for the chosen month now that the adapter exists.
        refreshView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the views exist, so the listener can style dates or the arrow button here.
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter turns later refreshView calls into no-ops until the view is created
        // again.
        adapter = null;
    }

    private void changeMonth(int step) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // A lenient Calendar normalises an out-of-range month, so month 1 with step -1 becomes
        // month 12 of the previous year, and month 12 with step 1 becomes month 1 of the next
        // year.
        cal.set(year, month - 1 + step, 1);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        refreshView();
        if (caldroidListener != null) {
            // Notified after the grid already shows the new month, with month in 1-12.
            caldroidListener.onChangeMonth(month, year);
        }
    }

    private class DateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so every branch below sets both the background and the text
            // color, leaving no state from a previous day.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(getActivity());
                cell.setGravity(Gravity.CENTER);
                // 48 dp converted to pixels for the row height.
                int height = (int) (48 * getResources().getDisplayMetrics().density);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            Date date = dates.get(position);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            int key = dayKey(date);
            Integer background = backgroundForDate.get(key);
            if (background != null) {
                cell.setBackgroundResource(background);
            } else {
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
            Integer textColor = textColorForDate.get(key);
            if (textColor != null) {
                cell.setTextColor(getResources().getColor(textColor));
            } else {
                // Days that pad the grid from neighbouring months are drawn light gray; days of
                // the shown month are black.
                cell.setTextColor(cal.get(Calendar.MONTH) + 1 == month ? Color.BLACK : Color.LTGRAY);
            }
            return cell;
        }
    }
}
