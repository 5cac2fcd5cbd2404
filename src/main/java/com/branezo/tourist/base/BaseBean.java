/*
 * Carries an index plus a start and end date, as strings, for a chosen statistics period; only the
 * dates can be read back.
 */
package com.branezo.tourist.base;

/**
 * 统计时间段事件（EventBus tag "setdata"）
 */
public class BaseBean {
    private int index;
    private String startDate;
    private String endDate;

    public void setIndex(int index) {
        this.index = index;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
