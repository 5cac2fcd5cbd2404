/*
 * Static null-or-empty checks over strings, arrays, collections, maps and Android sparse arrays,
 * plus helpers that substitute a placeholder for an empty value.
 */
package com.branezo.tourist.util;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 集合判空工具类
 * <ul>
 * <li>{@link #isEmpty(Object)}</li>
 * <li>{@link #isNotEmpty(Object)}</li>
 * </ul>
 */
public class EmptyUtils {

    private EmptyUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 判断对象是否为空
     *
     * @param obj The object.
     */
    public static boolean isEmpty(Object obj) {
        // null is tested first, so getClass is never called on it. Reflection also covers
        // primitive arrays, and SparseLongArray is checked only from SDK 18, where that class
        // exists. Any other non-null object counts as not empty, for example the String " ".
        return obj == null
                || (obj instanceof String && obj.toString().length() == 0)
                || (obj.getClass().isArray() && Array.getLength(obj) == 0)
                || (obj instanceof Collection && ((Collection) obj).isEmpty())
                || (obj instanceof Map && ((Map) obj).isEmpty())
                || (obj instanceof SparseArray && ((SparseArray) obj).size() == 0)
                || (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0)
                || (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0)
                || (Build.VERSION.SDK_INT >= 18 && obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0);
    }

    /**
     * 判断对象是否非空
     *
     * @param obj The object.
     */
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    //返回非空字符串
    public static String BackNotNullStr(String str) {
        // Both null and "" return "--".
        if (isNotEmpty(str))
            return str;
        else
            return "--";
    }

    //返回Int
    public static int BackNotNullInt(int i) {

        // The int is boxed to an Integer before the check.
        if (isNotEmpty(i))
            return i;
        else
            return -1;
    }
}
