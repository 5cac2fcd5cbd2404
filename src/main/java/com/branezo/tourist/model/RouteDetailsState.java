/*
 * Builds a static table of nine colour pairings and looks one up by the index that
 * StringUtils.getRouteType derives from an arrive type and a leave type. Each pairing is a map of
 * a start colour, an end colour and a bitmap code. setRouteDetailsState must run before
 * getRouteDetailsState, because the list starts as null and the lookup dereferences it. Each call
 * to the setter replaces the list with a fresh one. The add order fixes what each index means, so
 * the position of every entry matters.
 */
package com.branezo.tourist.model;

import android.graphics.Color;

import com.branezo.tourist.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteDetailsState {
    /**
     * These small integers are the values stored under the "bitmapColor" key. They are separate
     * from the ARGB colour ints below.
     */
    private static Integer bitmapRed = 0;
    private static Integer bitmapGreen = 1;
    private static Integer bitmapBlack = 2;
    private static Integer bitmapRed2 = 3;
    private static Integer bitmapRed3 = 4;
    /**
     * Color.parseColor turns each "#RRGGBB" string into a packed ARGB int with full alpha.
     */
    private static Integer red = Color.parseColor("#F11F24");
    private static Integer green = Color.parseColor("#90EE90");
    private static Integer black = Color.parseColor("#272727");
    /**
     * This stays null until setRouteDetailsState runs. It is public and static, so every caller
     * shares the same list.
     */
    public static ArrayList<HashMap<String,Integer>> routeDetailsState = null;
    public static void setRouteDetailsState(){
        routeDetailsState = new ArrayList<>();
        // Each map holds exactly three keys: "startColor" and "endColor" hold ARGB ints, and
        // "bitmapColor" holds one of the codes above.
        HashMap<String,Integer> dark_dark_color = new HashMap<>();
        dark_dark_color.put("startColor",black);
        dark_dark_color.put("endColor",black);
        dark_dark_color.put("bitmapColor",bitmapBlack);

        HashMap<String,Integer> green_green_color = new HashMap<>();
        green_green_color.put("startColor",green);
        green_green_color.put("endColor",green);
        green_green_color.put("bitmapColor",bitmapGreen);

        HashMap<String,Integer> green_red_color = new HashMap<>();
        green_red_color.put("startColor",green);
        green_red_color.put("endColor",red);
        green_red_color.put("bitmapColor",bitmapRed);

        HashMap<String,Integer> red_green_color = new HashMap<>();
        red_green_color.put("startColor",red);
        red_green_color.put("endColor",green);
        red_green_color.put("bitmapColor",bitmapRed);

        HashMap<String,Integer> red_red_color = new HashMap<>();
        red_red_color.put("startColor",red);
        red_red_color.put("endColor",red);
        red_red_color.put("bitmapColor",bitmapRed3);

        HashMap<String,Integer> red_dark_color = new HashMap<>();
        red_dark_color.put("startColor",red);
        red_dark_color.put("endColor",black);
        red_dark_color.put("bitmapColor",bitmapRed);

        HashMap<String,Integer> dark_red_color = new HashMap<>();
        dark_red_color.put("startColor",black);
        dark_red_color.put("endColor",red);
        dark_red_color.put("bitmapColor",bitmapRed);

        HashMap<String,Integer> green_dark_color = new HashMap<>();
        green_dark_color.put("startColor",green);
        green_dark_color.put("endColor",black);
        green_dark_color.put("bitmapColor",bitmapBlack);

        HashMap<String,Integer> dark_green_color = new HashMap<>();
        dark_green_color.put("startColor",black);
        dark_green_color.put("endColor",green);
        dark_green_color.put("bitmapColor",bitmapBlack);

        // Indices follow the add order: 0 dark-dark, 1 green-green, 2 green-red, 3 red-green, 4
        // red-red, 5 red-dark, 6 dark-red, 7 green-dark, 8 dark-green.
        routeDetailsState.add(dark_dark_color);
        routeDetailsState.add(green_green_color);
        routeDetailsState.add(green_red_color);
        routeDetailsState.add(red_green_color);
        routeDetailsState.add(red_red_color);
        routeDetailsState.add(red_dark_color);
        routeDetailsState.add(dark_red_color);
        routeDetailsState.add(green_dark_color);
        routeDetailsState.add(dark_green_color);
    }
    public static HashMap<String,Integer> getRouteDetailsState(String signArriveType, String signLeaveType){
       // An index outside 0 to 8 makes ArrayList.get throw IndexOutOfBoundsException. A call made
       // before the setter throws NullPointerException.
       return routeDetailsState.get(StringUtils.getRouteType(signArriveType,signLeaveType));
    }
}
