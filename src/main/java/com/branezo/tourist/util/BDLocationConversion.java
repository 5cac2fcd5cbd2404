/*
 * Transforms a latitude/longitude pair by shifting it by fixed offsets, nudging its polar radius
 * and angle, and returning the result as a SignPoint.
 */
package com.branezo.tourist.util;

import com.branezo.tourist.model.SignPoint;

public class BDLocationConversion {
    private static  double x_pi = 52.35987755982988;

    //实现逻辑部分
    public static SignPoint bdToGd(double bd_lat,double bd_lon) {
        double x = bd_lon - 0.0065,y = bd_lat -0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y,x) - 0.000003 * Math.cos(x * x_pi);
        // Latitude comes from the sine and longitude from the cosine of the angle, matching y and
        // x before the shift.
        double lat =  z * Math.sin(theta);
        double lng = z * Math.cos(theta);
        SignPoint signPoint = new SignPoint();
        signPoint.setLat(lat);
        signPoint.setLon(lng);
        return signPoint;
    }
}
