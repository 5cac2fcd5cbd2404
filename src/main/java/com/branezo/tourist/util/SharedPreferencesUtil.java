/*
 * Reads and writes app settings in one private SharedPreferences file, named by the dataname
 * property. Each type has its own setParameter overload and a matching getter. Every method opens
 * the file lazily into the shared static field, so Constant.context must be set before the first
 * call. getData copies the first-launch flag into Constant.
 */
package com.branezo.tourist.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.branezo.tourist.MyApplication;
import com.branezo.tourist.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesUtil {
	/**
	 * Evaluated once when the class initializes, so MyApplication.propertiesmap must hold dataname
	 * before the class is first used, and later changes are not seen.
	 */
	public static final String DATA_NAME = MyApplication.propertiesmap
			.get("dataname");
	public static SharedPreferences share;

	public static void setParameter(String key, String value) {
		if (share == null) {
			share = Constant.context.getSharedPreferences(DATA_NAME,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor shareEditor = share.edit();// 获取编辑器
		shareEditor.putString(key, value);
		// commit writes synchronously; the success flag it returns is ignored here and in the
		// other setters.
		shareEditor.commit();
	}

	public static void setParameter(String key, long value) {
		if (share == null) {
			share = Constant.context.getSharedPreferences(DATA_NAME,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor shareEditor = share.edit();// 获取编辑器
		shareEditor.putLong(key, value);
		shareEditor.commit();
	}

	public static void setParameter(String key, boolean value) {
		if (share == null) {
			share = Constant.context.getSharedPreferences(DATA_NAME,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor shareEditor = share.edit();// 获取编辑器
		shareEditor.putBoolean(key, value);
		shareEditor.commit();
	}

	public static void setParameter(String key, int value) {
		if (share == null) {
			share = Constant.context.getSharedPreferences(DATA_NAME,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor shareEditor = share.edit();// 获取编辑器
		shareEditor.putInt(key, value);
		shareEditor.commit();
	}

	public static boolean getBooleanData(String key) {
		if (share == null) {
			share = Constant.context.getSharedPreferences(DATA_NAME,
					Context.MODE_PRIVATE);
		}
		// A missing key reads as true, so a flag that was never set, such as isFirstIntoApp,
		// reports the first launch.
		return share.getBoolean(key, true);
	}

	public static long getLongData(String key) {
		if (share == null) {
			share = Constant.context.getSharedPreferences(DATA_NAME,
					Context.MODE_PRIVATE);
		}
		// A missing key reads as 0 here and in getIntData, and as "" in getStringData.
		return share.getLong(key, 0);
	}

	public static int getIntData(String key) {
		if (share == null) {
			share = Constant.context.getSharedPreferences(DATA_NAME,
					Context.MODE_PRIVATE);
		}
		return share.getInt(key, 0);
	}

	public static String getStringData(String key) {
		if (share == null) {
			share = Constant.context.getSharedPreferences(DATA_NAME,
					Context.MODE_PRIVATE);
		}
		return share.getString(key, "");
	}

	public static List<String> getListData(String key) {
		if (share == null) {
			share = Constant.context.getSharedPreferences(DATA_NAME,
					Context.MODE_PRIVATE);
		}
		List<String> data = new ArrayList<String>();
		// A list is stored as a count under key plus one string per item under key + index. For
		// key "tags" and two items that is tags=2, tags0 and tags1. A missing count gives an empty
		// list.
		int size = share.getInt(key, 0);
		for (int i = 0; i < size; i++) {
			String mess = share.getString(key + i, "");
			data.add(mess);
		}
		return data;
	}

	public static void setParameter(String key, List<String> list) {
		if (share == null) {
			share = Constant.context.getSharedPreferences(DATA_NAME,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = share.edit();
		// Items left over from a longer earlier list stay stored but are not read, because
		// getListData stops at the new count. A null list throws here.
		editor.putInt(key, list.size());
		for (int i = 0; i < list.size(); i++) {
			editor.putString(key + i, list.get(i));
		}
		editor.commit();
	}

	/**
	 * 初始化基本数据
	 */
	public static void getData() {
		if (share == null) {
			share = Constant.context.getSharedPreferences(DATA_NAME,
					Context.MODE_PRIVATE);
		}
		if (share != null) {
			Constant.isFirstIntoApp = share.getBoolean("isFirstIntoApp", true);
		}
	}
}
