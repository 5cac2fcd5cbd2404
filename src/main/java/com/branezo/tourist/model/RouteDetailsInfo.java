/*
 * Holds one row of a route detail list: the kind of stop, its day, name, remark and date, plus
 * arrival and leave sign-in data and the trip's depart and return dates. Every value but isCity is
 * a string.
 */
package com.branezo.tourist.model;

/**
 * 行程详情的一行。type: 0 城市, 1 景点, 2 酒店, 3 购物, 4 早餐, 5 午餐, 6 晚餐, 7 场馆
 */
public class RouteDetailsInfo {
    /**
     * A string, so the codes listed above compare as text, for example "1" rather than 1.
     */
    private String type;
    /**
     * A separate flag read through getIsCity; nothing here ties it to type "0".
     */
    private boolean isCity;
    private String day;
    private String name;
    private String remark;
    private String date;
    private String id;
    private String signArriveType;
    /**
     * Sign-in data comes in arrive/leave pairs, each with a type and a value field set
     * independently.
     */
    private String signLeaveType;
    private String signArriveValue;
    private String signLeaveValue;
    private String departDate;
    private String returnDate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getIsCity() {
        return isCity;
    }

    public void setIsCity(boolean isCity) {
        this.isCity = isCity;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSignArriveType() {
        return signArriveType;
    }

    public void setSignArriveType(String signArriveType) {
        this.signArriveType = signArriveType;
    }

    public String getSignLeaveType() {
        return signLeaveType;
    }

    public void setSignLeaveType(String signLeaveType) {
        this.signLeaveType = signLeaveType;
    }

    public String getSignArriveValue() {
        return signArriveValue;
    }

    public void setSignArriveValue(String signArriveValue) {
        this.signArriveValue = signArriveValue;
    }

    public String getSignLeaveValue() {
        return signLeaveValue;
    }

    public void setSignLeaveValue(String signLeaveValue) {
        this.signLeaveValue = signLeaveValue;
    }

    public String getDepartDate() {
        return departDate;
    }

    public void setDepartDate(String departDate) {
        this.departDate = departDate;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }
}
