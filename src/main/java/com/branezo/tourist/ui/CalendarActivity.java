/*
 * Lets the user pick dates on a DayPickerView and keeps the chosen first and last days in shared
 * preferences, so the range is restored on the next visit. The counter times makes taps alternate:
 * an odd count stores the first day and opens a confirmation dialog, and an even count stores the
 * last day. The dialog's confirm button collapses the range to the single tapped day. It also
 * advances the counter so the next tap starts a new first day. The picker and the last tapped date
 * are static fields shared between these callbacks.
 */
package com.branezo.tourist.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.DayPickerView;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.view.ContentDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarActivity extends BaseActivity implements DatePickerController {
    /**
     * These are static, so they outlive this instance. rightListener reads the year, month and day
     * last written by onDayOfMonthSelected.
     */
    private static DayPickerView calender;

    private static int year;
    private static int day;
    private static int month;
    private ContentDialog dialog;

    /**
     * Starts at 1, so the first tap is odd and is recorded as the first day.
     */
    private int times =1;

    @Override
    @LayoutRes
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        init();
    }

    private void init(){

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText("日期选择");

        calender = (DayPickerView) findViewById(R.id.calendar);
        calender.setController(this);
        // Only the right-hand listener is supplied. Closing by touching outside is disabled, so
        // the dialog stays until a button is used.
        dialog = new ContentDialog(this,null,rightListener,"是否继续选择时间",true);
        dialog.setCanceledOnTouchOutside(false);

        int firstYear = SharedPreferencesUtil.getIntData("firstYear");
        int firstMonth = SharedPreferencesUtil.getIntData("firstMonth");
        int firstDay = SharedPreferencesUtil.getIntData("firstDay");
        int lastYear = SharedPreferencesUtil.getIntData("lastYear");
        int lastMonth = SharedPreferencesUtil.getIntData("lastMonth");
        int lastDay = SharedPreferencesUtil.getIntData("lastDay");
        // A zero in any of the six stored values counts as no saved range, and the picker keeps
        // its defaults. Only a complete range is restored.
        if (firstYear!=0&&firstMonth!=0&&firstDay!=0&&lastYear!=0&&lastMonth!=0&&lastDay!=0) {
            calender.getSelectedDays().setFirst(new SimpleMonthAdapter.CalendarDay(firstYear, firstMonth, firstDay));
            calender.getSelectedDays().setLast(new SimpleMonthAdapter.CalendarDay(lastYear, lastMonth, lastDay));
            calender.setUpAdapter();
        }
    }

    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
                // This increment plus the one after the odd tap makes times odd again. For
                // example, a tap at 1 moves it to 2 and confirming moves it to 3, so the next tap
                // starts a new range instead of closing this one.
                times++;

            SharedPreferencesUtil.setParameter("lastYear",year);
            SharedPreferencesUtil.setParameter("lastMonth",month);
            SharedPreferencesUtil.setParameter("lastDay",day);
            // First and last are set to the same tapped day, which makes the selection a one-day
            // range. The stored last date is updated to match it.
            calender.getSelectedDays().setFirst(new SimpleMonthAdapter.CalendarDay(year,month,day));
            calender.getSelectedDays().setLast(new SimpleMonthAdapter.CalendarDay(year,month,day));
            calender.setUpAdapter();
        }
    };

    @Override
    public int getMaxYear() {
        // Formats the device clock as a four-digit year and adds one, so year Y allows selection
        // up to Y+1.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy");
        Date date=new Date();
        String format = sdf.format(date);
        return Integer.parseInt(format)+1;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        // The parameters shadow the static fields, so this.year writes the static value through
        // the instance.
        this.year = year;
        this.month = month;
        this.day = day;

        // When times is 1, the tap is stored as the first day and the dialog asks whether to keep
        // choosing. When times is 2, the tap becomes the last day. The increment below flips the
        // parity for the next tap.
        if (times%2!=0) {
            SharedPreferencesUtil.setParameter("firstYear",year);
            SharedPreferencesUtil.setParameter("firstMonth",month);
            SharedPreferencesUtil.setParameter("firstDay",day);
            dialog.show();
        }else{
            SharedPreferencesUtil.setParameter("lastYear",year);
            SharedPreferencesUtil.setParameter("lastMonth",month);
            SharedPreferencesUtil.setParameter("lastDay",day);
        }

        times++;
    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
    }
}
