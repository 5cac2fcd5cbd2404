/*
 * A plain bean with two string fields, name and sortLetters, set and read only through their
 * setters and getters; neither is checked or defaulted, so each stays null until set.
 */
package com.branezo.tourist.view.selectcity;

/**
 * 地区列表的一项：名称和它的拼音首字母
 */
public class SortModel {
    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
