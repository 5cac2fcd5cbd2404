/*
 * Pure helpers that turn server codes and user input into display text and flags. They map sign-in
 * states to labels, check team types against a fixed list, combine arrival and departure sign
 * types into a colour index, colour report text, hash text with SHA-256, and read JSON strings
 * with "" in place of null. None of them keeps any state between calls.
 */
package com.branezo.tourist.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 字符串及显示规则
 */
public class StringUtils {

    /** 团队类型（与管理端筛选 itemType 相同） */
    private static final List<String> ITEM_TYPES = Arrays.asList(
            "internal", "entry", "external", "exit", "taiwan", "toRussia", "inlandIy", "partida", "gang");

    /** 到达+离开颜色组合，顺序同 RouteDetailsState.setRouteDetailsState (B 黑, G 绿, R 红) */
    private static final List<String> ROUTE_COLORS = Arrays.asList(
            "BB", "GG", "GR", "RG", "RR", "RB", "BR", "GB", "BG");

    /**
     * 签到状态文字：0 正常，空为未签到，其余为异常
     */
    public static String checkSignState(String state) {
        // Whitespace-only input counts as not signed in, and " 0 " counts as normal because it is
        // trimmed.
        if (state == null || state.trim().length() == 0) {
            return "未签到";
        }
        return "0".equals(state.trim()) ? "正常" : "异常";
    }

    /**
     * 扫码/团号查到的团队类型是否可识别
     */
    public static boolean isSign(String type) {
        // Matching is exact and case-sensitive after trimming, so "Entry" is not recognised, and
        // null gives false.
        return type != null && ITEM_TYPES.contains(type.trim());
    }

    /**
     * 行程列表是否标红：status 为 "0" 或为空时正常，其余为异常（与列表的 abnormal 同义）
     */
    public static boolean isWarn(String status, String type) {
        if (status == null) {
            return false;
        }
        String s = status.trim();
        // The text "null" is treated like an empty status. For example, " 2 " gives true, while
        // "", "0" and "null" give false.
        return s.length() > 0 && !"0".equals(s) && !"null".equals(s);
    }

    /**
     * 景点/酒店/购物的到达、离开签到类型 (0 未签到 黑, 1 正常 绿, 2 异常 红)
     * 对应 RouteDetailsState 中颜色组合的下标
     */
    public static int getRouteType(String signArriveType, String signLeaveType) {
        // Each code maps to one letter and the pair is looked up. For arrival "1" and departure
        // "2", "G" plus "R" gives "GR", which is index 2. All nine letter pairs are in the list,
        // so the result is always 0 to 8.
        return ROUTE_COLORS.indexOf(signColor(signArriveType) + signColor(signLeaveType));
    }

    private static String signColor(String signType) {
        if ("1".equals(signType)) {
            return "G";
        }
        if ("2".equals(signType)) {
            return "R";
        }
        // Any code other than "1" or "2", including null, is shown as not signed in.
        return "B";
    }

    /**
     * 日情上报内容：正常为深灰，其余(不正常)为红色
     */
    public static CharSequence setTextColor(String mattersType, String content) {
        // With null or empty content no span is set, because the span would cover zero characters.
        String text = content == null ? "" : content;
        SpannableString span = new SpannableString(text);
        // Only an exact match on the Chinese word for normal gets the dark grey colour; any other
        // value, including null, is red.
        int color = "正常".equals(mattersType) ? Color.parseColor("#272727") : Color.parseColor("#F11F24");
        if (text.length() > 0) {
            span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static boolean checkUsernameAndPassword(String username, String password) {
        // Both fields need at least one non-whitespace character; the values themselves are not
        // changed.
        return username != null && username.trim().length() > 0
                && password != null && password.trim().length() > 0;
    }

    /**
     * 密码的 SHA-256 摘要(十六进制)，本地只保存摘要，不存明文
     */
    public static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so the result is always 64
            // characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // The catch also covers the NullPointerException from a null text, so that case
            // surfaces as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 经纬度保留6位小数
     */
    public static String doubleFromat(double value) {
        // Locale.US keeps a dot as the decimal separator on any device locale. For example, 126.5
        // becomes "126.500000".
        return String.format(Locale.US, "%.6f", value);
    }

    public static String getBasicString(String value) {
        // Turns null into "" and trims, so the result can be compared and stored without null
        // checks.
        return value == null ? "" : value.trim();
    }

    public static String getCurrentTime() {
        // Device clock, minute precision; this is the format used for the sign-in time field.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * 取 json 中的字符串，缺失或为 null 时返回 ""
     */
    public static String getNormalString(JSONObject json, String key) {
        if (json == null || key == null) {
            return "";
        }
        String value = json.getString(key);
        // A missing key or a JSON null both give "", so the result can go straight into a TextView
        // or toast.
        return value == null ? "" : value;
    }

    public static String getString(JSONObject json, String key) {
        // Same result as getNormalString.
        return getNormalString(json, key);
    }
}
