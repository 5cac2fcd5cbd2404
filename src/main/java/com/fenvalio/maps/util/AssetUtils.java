/*
 * Reads and copies files from the app's bundled assets to the file system, printing and swallowing
 * I/O errors. openAsset returns null on failure. copyAsset builds on openAsset, and copyAssetDir
 * copies each entry that listAssets returns into a target directory.
 */
package com.fenvalio.maps.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class AssetUtils {
	/**
	 * Returns an open stream that the caller must close, or null when there is no AssetManager or
	 * the open fails.
	 */
	public static InputStream openAsset(Context context, String path) {
		InputStream input = null;
		AssetManager assetManager = context.getAssets();
		if (assetManager != null) {
			try {
				InputStream temp = assetManager.open(path);
				if (temp != null) {
					input = temp;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return input;
	}

	public static void copyAsset(Context context, String assetPath, String filePath, boolean cover) {
		if (context != null) {
			File fobj = new File(filePath);
			// 如果文件已经存在并且不需要覆盖则直接返回
			if (fobj.exists() && !cover) {
				return;
			}

			// The old file is removed before the asset is opened, so a missing asset leaves
			// nothing at filePath.
			fobj.delete();

			InputStream input = AssetUtils.openAsset(context, assetPath);
			if (input != null) {
				try {
					fobj.createNewFile();

					FileOutputStream fsOut = new FileOutputStream(fobj);
					int size = 0;
					byte[] buffer = new byte[1024];
					// Copies in 1 KB chunks; both streams are closed only when the copy finishes
					// without an exception.
					while ((size = input.read(buffer)) != -1) {
						fsOut.write(buffer, 0, size);
					}
					input.close();
					fsOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static List<String> listAssets(Context context, String path) {
		List<String> ret = null;

		try {
			// 列出当前目录下所有的文件(文件夹)
			String[] files = context.getAssets().list(path);
			// Returns null if listing fails; the list from Arrays.asList is fixed-size.
			ret = Arrays.asList(files);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Creates dir if needed, then copies each entry directly under assetDir into dir under the
	 * same name, passing cover to every copy.
	 */
	public static void copyAssetDir(Context context, String assetDir, String dir, boolean cover) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}

		List<String> children = AssetUtils.listAssets(context, assetDir);
		if (children == null) {
			return;
		}

		for (int i = 0, length = children.size(); i < length; i++) {
			String filePath = dir + "/" + children.get(i);
			String assetPath = assetDir + "/" + children.get(i);
			AssetUtils.copyAsset(context, assetPath, filePath, cover);
		}
	}
}
