/*
 * Locates app and external storage paths and measures external storage. rootDir is shared static
 * state that stays null until initRootDir sets it. getRootDir just returns it. Directory listings
 * come back sorted by a comparator the caller supplies.
 */
package com.fenvalio.maps.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageUtils {
	public static String rootDir;

	public static String getRootDir() {
		return rootDir;
	}

	public static boolean initRootDir(Context context) {
		boolean ret = false;
		if (context == null) {
			return ret;
		}

		// Builds <data dir>/data/<package>/files/ with a trailing slash and stores it in rootDir
		// before trying to create it; the result is whether the directory exists afterwards.
		String fileDir = Environment.getDataDirectory().toString();
		fileDir = fileDir + "/data/";
		fileDir = fileDir + context.getPackageName();
		fileDir = fileDir + "/files/";

		rootDir = fileDir;
		ret = FileUtils.makeDirs(rootDir);
		return ret;
	}

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns the external storage root when mounted, otherwise the app's files directory, which
	 * here has no trailing slash.
	 */
	public static String getStorageDir(Context context) {
		String filesDir = null;
		if (isSdCardMounted()) {
			filesDir = Environment.getExternalStorageDirectory().toString();
		} else {
			filesDir = Environment.getDataDirectory().toString();
			filesDir = filesDir + "/data/";
			filesDir = filesDir + context.getPackageName();
			filesDir = filesDir + "/files";
		}
		return filesDir;
	}

	public static String getSdCardDir() {
		String ret = null;
		if (isSdCardMounted()) {
			ret = Environment.getExternalStorageDirectory().toString();
		}
		return ret;
	}

	@SuppressWarnings("deprecation")
	public static long getSdCardFreeSize() {
		long ret = 0;
		if (isSdCardMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getFreeBlocks();
			ret = blockSize * availableBlocks;
		}
		return ret;
	}

	@SuppressWarnings("deprecation")
	public static long getSdCardTotalSize() {
		long ret = 0;
		if (isSdCardMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			ret = blockSize * totalBlocks;
		}
		return ret;
	}

	/**
	 * Returns the directory's entry names sorted by cmp, or null when fileDir is not a directory.
	 */
	public static List<String> listSortedFiles(String fileDir, Comparator<String> cmp) {
		File file = new File(fileDir);
		if (file != null && file.isDirectory()) {
			String[] array = file.list();
			List<String> list = new ArrayList<String>();
			for (String name : array) {
				list.add(name);
			}
			Collections.sort(list, cmp);
			return list;
		}
		return null;
	}
}
