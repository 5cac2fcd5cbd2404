/*
 * Holds a latitude and longitude as doubles, both 0.0 until set.
 */
package com.branezo.tourist.model;

/**
 * 经纬度点
 */
public class SignPoint {
    private double lat;
    private double lon;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
