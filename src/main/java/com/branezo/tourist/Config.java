/*
 * Holds app-wide settings as mutable static fields: service endpoints, app and shop identifiers,
 * city labels and feature flags. BASEURL and GAOAPIURL take a JVM system property when one is set
 * and otherwise fall back to built-in defaults, and both are read once when the class initializes.
 */
package com.branezo.tourist;

public class Config {
    public static String BASEURL = System.getProperty("tourist.baseurl", "http://203.0.113.10:20000/tdgl/");
    public static String APPTYPE = "tddjy";
    public static String SHOPID = "17";
    public static String APPID = "YOUR_APP_ID";
    public static String CODEURL = "http://api.wopen.tv";
    public static String GAOAPIURL = System.getProperty("tourist.geoapi", "http://restapi.amap.com/v3/geocode/regeo");
    public static String VERSIONURL = "http://app.tourvendor.example/appserives/Services.aspx";
    public static String CITY = "市内游";
    public static String CITYWAI = "市外游";
    public static String CITYNAME = "都江堰";
    public static boolean ISSHOWCAPTURE = true;
    public static boolean ISSHOWNEWENFORCE = true;
    public static boolean isSearch = true;
    public static boolean isTypes = true;
    public static boolean isUpHead = false;
}
