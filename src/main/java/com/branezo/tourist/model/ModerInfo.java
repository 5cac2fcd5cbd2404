/*
 * Holds one row of a team list; it is Serializable with only String and boolean fields, so a row
 * can travel in an Intent or Bundle as an extra.
 */
package com.branezo.tourist.model;

import java.io.Serializable;

/**
 * 团队(行程)列表的一行
 */
public class ModerInfo implements Serializable {
    private String name;
    private String content;
    private String itemId;
    /**
     * state, type and stateType are raw strings set independently, so comparisons are by string
     * value.
     */
    private String state;
    private String type;
    private String stateType;
    private String abnormal;
    private String time;
    /**
     * The boolean flags start false until a setter runs.
     */
    private boolean isWarn;
    private boolean isReception;
    private boolean isNoData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStateType() {
        return stateType;
    }

    public void setStateType(String stateType) {
        this.stateType = stateType;
    }

    public void setAbnormal(String abnormal) {
        this.abnormal = abnormal;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isWarn() {
        return isWarn;
    }

    public void setIsWarn(boolean isWarn) {
        this.isWarn = isWarn;
    }

    public void setIsReception(boolean isReception) {
        this.isReception = isReception;
    }

    /** 空列表占位行 */
    public boolean isNoData() {
        return isNoData;
    }

    /**
     * Returns this so a placeholder row can be built in one expression, as new
     * ModerInfo().setIsNoData(true).
     */
    public ModerInfo setIsNoData(boolean isNoData) {
        this.isNoData = isNoData;
        return this;
    }
}
