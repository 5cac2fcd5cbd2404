/*
 * File system helpers for making directories, deleting, and reading or writing whole files. Each
 * catches I/O errors and reports failure through its return value (false or null) instead of
 * throwing. writeText and writeStream both go through createFile, which replaces any existing file
 * and creates missing parent directories.
 */
package com.fenvalio.maps.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileUtils {
	/**
	 * True when path already is a directory or mkdirs creates it; false for a null or empty path,
	 * or when a non-directory file sits there.
	 */
	public static boolean makeDirs(String path) {
		boolean rc = false;
		if (path == null || path.length() == 0) {
			return rc;
		}

		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			rc = true;
		} else {
			if (file.mkdirs()) {
				rc = true;
			}
		}
		return rc;
	}

	/**
	 * Deletes a file, or, for a directory, its entries. Each subdirectory's direct entries are
	 * deleted first so the subdirectory's own delete can succeed. The directory at path itself
	 * stays.
	 */
	public static void deleteRecursive(String path) {
		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						File[] subFiles = files[i].listFiles();
						for (int j = 0; j < subFiles.length; j++) {
							subFiles[j].delete();
						}
					}
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Returns null for a missing path or a directory. Otherwise it returns the GBK-decoded lines
	 * joined with their line breaks dropped, so "a\nb" gives "ab". After a read error it returns
	 * whatever text it had gathered so far.
	 */
	public static String readFileText(String filePath) {
		File file = null;
		String text = null;
		file = new File(filePath);
		if (file.exists()) {
			if (!file.isDirectory()) {
				try {
					text = "";
					InputStream inputStream = new FileInputStream(file);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "GBK");
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

					String oneline;
					while (bufferedReader != null) {
						oneline = bufferedReader.readLine();
						if (oneline == null) {
							break;
						}
						text = text + oneline;
					}
					bufferedReader.close();
					inputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return text;
	}

	public static boolean writeText(String path, String content) {
		boolean ret = false;
		try {
			File fobj = createFile(path);
			if (fobj != null) {
				FileOutputStream fsOut = new FileOutputStream(fobj);
				// Encodes content with the platform default charset, not GBK as readFileText
				// reads.
				fsOut.write(content.getBytes());
				fsOut.close();
				ret = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Copies input in 1 KB chunks; input is not closed here, so the caller still owns it.
	 */
	public static boolean writeStream(String path, InputStream input) {
		boolean ret = false;
		try {
			File fobj = createFile(path);
			if (fobj != null) {
				FileOutputStream fsOut = new FileOutputStream(fobj);
				int nLen = 0;
				byte[] buffer = new byte[1024];
				while ((nLen = input.read(buffer)) != -1) {
					fsOut.write(buffer, 0, nLen);
				}
				fsOut.close();
				ret = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Deletes any existing file and creates an empty one. If that fails, it creates the parent
	 * directories and tries once more, returning null when the second attempt also fails.
	 */
	public static File createFile(String path) {
		File fobj = null;
		try {
			fobj = new File(path);
			if (fobj.exists()) {
				fobj.delete();
			}

			boolean ret = false;
			try {
				ret = fobj.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (!ret) {
				String dirName = path;
				// The parent is everything before the last '/', so /a/b/c.txt gives /a/b.
				int index = path.lastIndexOf('/');
				if (index > 0) {
					dirName = path.substring(0, index);
				}

				File dirobj = new File(dirName);
				dirobj.mkdirs();

				// 创建文件
				ret = fobj.createNewFile();
				if (!ret) {
					fobj = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			fobj = null;
		}

		return fobj;
	}
}
