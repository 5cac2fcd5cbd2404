/*
 * Sends one broadcast asking the launcher to show a badge count on the app icon for the given
 * launcher activity. The count is num parsed as an integer, or 0 when isShowNum is false.
 */
package com.branezo.tourist.util;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标。Android 没有统一的接口，这里只发送部分桌面(三星、LG 等)认可的广播，其他桌面忽略它。
 */
public class AppShortCutUtil {

    public static void addNumShortCut(Context context, Class<?> launcherClass, boolean isShowNum, String num, boolean isStroke) {
        int count;
        try {
            // A value that is not an integer, such as "abc" or null, also yields 0 instead of
            // throwing.
            count = isShowNum ? Integer.parseInt(num) : 0;
        } catch (NumberFormatException e) {
            count = 0;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative values are clamped, so "-3" is sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClass.getName());
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // 桌面不支持角标
        }
    }
}
