/*
 * Plain holder for one team record row; every value, counts and dates included, is kept as text,
 * with images held both as a list and as one string.
 */
package com.branezo.tourist.model;

import java.util.ArrayList;

/**
 * 团队的执法记录/投诉/扣分记录一行
 */
public class GuideTeamEnforceInfo {
    private String name;
    private String remark;
    /**
     * Set separately from images; nothing here keeps the list and the joined string in sync.
     */
    private ArrayList<String> image;
    private String images;
    private String itemName;
    private String itemId;
    /**
     * days and score are strings, so callers parse them before doing arithmetic.
     */
    private String days;
    private String itemDate;
    private String score;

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

    public ArrayList<String> getImage() {
        return image;
    }

    public void setImage(ArrayList<String> image) {
        this.image = image;
    }

    /** 逗号分隔的图片地址 */
    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getItemDate() {
        return itemDate;
    }

    public void setItemDate(String itemDate) {
        this.itemDate = itemDate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
