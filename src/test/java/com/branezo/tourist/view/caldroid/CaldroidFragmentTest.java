package com.branezo.tourist.view.caldroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.ui.manager.choose.calendar.CaldroidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaldroidFragmentTest {

    /**
     * A fixed locale keeps the formatted dates independent of the machine's locale.
     */
    private static String ymd(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    @Test
    public void monthGridStartsOnSundayAndCoversWholeWeeks() {
        // 2015年2月1日是周日，共28天
        List<Date> feb = CaldroidFragment.monthDates(2015, 2, false);
        // Without six weeks, the grid pads only to whole weeks. This month starts on a Sunday and
        // has 28 days, so no padding is added.
        assertEquals(28, feb.size());
        assertEquals("2015-02-01", ymd(feb.get(0)));
        // With six weeks, the grid always has 6 x 7 = 42 cells.
        assertEquals(42, CaldroidFragment.monthDates(2015, 2, true).size());

        // 2024年3月1日是周五：前面补2月25-29日，后面补到4月6日
        List<Date> march = CaldroidFragment.monthDates(2024, 3, false);
        // 5 leading days (Feb 25–29 in a leap year), 31 March days and 6 trailing days: 5 + 31 + 6
        // = 42.
        assertEquals(42, march.size());
        assertEquals("2024-02-25", ymd(march.get(0)));
        assertEquals("2024-03-01", ymd(march.get(5)));
        assertEquals("2024-04-06", ymd(march.get(41)));

        // 2025年6月：1日周日，30天，5周
        assertEquals(35, CaldroidFragment.monthDates(2025, 6, false).size());
    }

    @Test
    public void clicksMonthsAndConfirm() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CaldroidFragment fragment = new CaldroidFragment();
        Bundle args = new Bundle();
        // The month is 1-based, so this grid matches monthDates(2024, 3) and its positions.
        args.putInt("month", 3);
        args.putInt("year", 2024);
        args.putBoolean("sixWeeksInCalendar", false);
        fragment.setArguments(args);
        final List<String> selected = new ArrayList<String>();
        final List<String> months = new ArrayList<String>();
        fragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                selected.add(ymd(date));
            }

            @Override
            public void onChangeMonth(int month, int year) {
                months.add(year + "-" + month);
            }
        });
        final List<String> messages = new ArrayList<String>();
        fragment.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.getData().getString("msg"));
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the transaction now, so the fragment's view exists before the checks.
        activity.getSupportFragmentManager().executePendingTransactions();

        View root = fragment.getView();
        TextView title = (TextView) root.findViewById(R.id.caldroid_fragment_month);
        assertEquals("2024年3月", title.getText().toString());
        GridView grid = (GridView) root.findViewById(R.id.caldroid_fragment_grid);
        // Position 5 is March 1 and position 0 is the padding day Feb 25, which is reported as
        // well.
        grid.performItemClick(null, 5, 5);
        grid.performItemClick(null, 0, 0);
        assertEquals("[2024-03-01, 2024-02-25]", selected.toString());

        root.findViewById(R.id.caldroid_fragment_right).performClick();
        assertEquals("2024年4月", title.getText().toString());
        // Four steps back from April cross the year boundary to December 2023.
        for (int i = 0; i < 4; i++) {
            fragment.getLeftArrowButton().performClick();
        }
        assertEquals("2023年12月", title.getText().toString());
        // The first entry comes from the right arrow. The initial month is not reported.
        assertEquals("[2024-4, 2024-3, 2024-2, 2024-1, 2023-12]", months.toString());

        root.findViewById(R.id.caldroid_fragment_confirm).performClick();
        // Confirm posts its result to the handler. Idling the main looper delivers it before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[32156520]", messages.toString());

        Bundle saved = new Bundle();
        // The state is saved as a nested bundle under the key and holds the month shown now, not
        // the starting one.
        fragment.saveStatesToKey(saved, "KEY");
        assertEquals(12, saved.getBundle("KEY").getInt("month"));
        assertEquals(2023, saved.getBundle("KEY").getInt("year"));
    }

    /** CaldroidActivity：第一次点为开始日期，再点更晚的日期为结束日期，点更早的日期则重选开始日期 */
    @Test
    public void activityChoosesADateRange() {
        // The activity opens on the current month. first is the grid index of day 1.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        List<Date> dates = CaldroidFragment.monthDates(year, month, false);
        int first = 0;
        // Leading days come from the previous month's last week, so none of them ends with "-01".
        while (!ymd(dates.get(first)).endsWith("-01")) {
            first++;
        }

        CaldroidActivity activity = Robolectric.buildActivity(CaldroidActivity.class, new Intent()).setup().get();
        View root = activity.findViewById(R.id.calendar1);
        GridView grid = (GridView) root.findViewById(R.id.caldroid_fragment_grid);
        View confirm = root.findViewById(R.id.caldroid_fragment_confirm);

        // Positions first+4, first+1 and first+7 are days 5, 2 and 8.
        grid.performItemClick(null, first + 4, 0);   // 5日：开始
        grid.performItemClick(null, first + 1, 0);   // 2日比开始早：改为开始
        grid.performItemClick(null, first + 7, 0);   // 8日：结束
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(552140, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertNotNull(result);
        assertEquals(ymd(dates.get(first + 1)), result.getStringExtra("startDate"));
        assertEquals(ymd(dates.get(first + 7)), result.getStringExtra("endDate"));
        // dayNum is the difference between the days, 8 - 2 = 6, not an inclusive count.
        assertEquals("6", result.getStringExtra("dayNum"));
    }
}
