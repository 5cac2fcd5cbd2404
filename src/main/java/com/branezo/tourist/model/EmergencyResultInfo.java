/*
 * Holds whether a handling result exists and the result rows as string maps.
 */
package com.branezo.tourist.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 突发事件的处理结果(result, handleUser, handleTime)
 */
public class EmergencyResultInfo {
    private boolean isData;
    /**
     * Starts as an empty list, so getData is not null unless setData(null) is called.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<>();

    /** 是否已有处理结果 */
    public boolean isData() {
        return isData;
    }

    public void setIsData(boolean isData) {
        this.isData = isData;
    }

    public ArrayList<HashMap<String, String>> getData() {
        return data;
    }

    public void setData(ArrayList<HashMap<String, String>> data) {
        this.data = data;
    }
}
