// Stand-in for com.andexert.calendarlistview.library.DatePickerController (traex/CalendarListview), which no Maven
// registry serves: what DayPickerView asks of its host and reports to it. Months are 1-12 (see SimpleMonthAdapter).
package com.andexert.calendarlistview.library;

public interface DatePickerController {
    /** The last year the month list shows (it starts at the current month). */
    int getMaxYear();

    void onDayOfMonthSelected(int year, int month, int day);

    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
