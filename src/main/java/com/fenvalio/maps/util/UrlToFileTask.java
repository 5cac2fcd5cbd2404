/*
 * Downloads a URL into a local file on top of the HttpTask base class, then reports the task state
 * and target path through a DownloadCallback. The task registers itself as its own listener and
 * overrides doInBackground and onPostExecute. download or downloadAsync must set url and path
 * before the task runs. isFileExpired tells whether a file at a path is missing or stale.
 */
package com.fenvalio.maps.util;

import android.net.Uri;

import com.fenvalio.android.tiles.HttpTaskListener;
import com.fenvalio.maps.TaskState;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;

public class UrlToFileTask extends com.fenvalio.android.tiles.HttpTask implements HttpTaskListener {
	private static final String TAG = "UtilsURLToFile";

	public interface DownloadCallback {
		public void onComplete(TaskState state, String path);
	}

	public UrlToFileTask(DownloadCallback cb) {
		connectTimeout = 20000;
		readTimeout = 20000;
		setListener(this);
		callback = cb;
	}

	private String url;
	private String path;
	private DownloadCallback callback;

	/**
	 * Both entry points store url and path before starting the task, and both return true on every
	 * call, whatever the download's outcome.
	 */
	public boolean download(String url, String path) {
		this.url = url;
		this.path = path;
		execute();
		return true;
	}

	public boolean downloadAsync(String url, String path) {
		this.url = url;
		this.path = path;
		executeAsync();
		return true;
	}

	@Override
	public void doInBackground() {
		@SuppressWarnings("unused")
		String encodedUrl = Uri.encode(url, "/=&:?");
		InputStream is = super.openUrl(url);
		// State becomes FAILED here only when writing the file fails; when openUrl returns null,
		// this method leaves state unchanged.
		if (is != null) {
			if (!FileUtils.writeStream(path, is)) {
				state = TaskState.FAILED;
			}
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPostExecute() {
		// The callback is optional; when set, it receives the final state and the target path.
		if (callback != null) {
			callback.onComplete(state, path);
		}
	}

	public static boolean isFileExpired(String path, int expireTime) {
		// 判断文件是否存在
		File file = new File(path);
		if (!file.exists()) {
			return true;
		}

		// 没有有效的过期时间时视为过期
		if (expireTime <= 0) {
			return true;
		}

		// 判断文件是否过期
		Calendar lastModifTime = Calendar.getInstance();
		lastModifTime.setTimeInMillis(file.lastModified());

		Calendar current = Calendar.getInstance();
		long diff = (current.getTime().getTime() - lastModifTime.getTime().getTime()) / expireTime;
		if (diff > 24 * 60 * 60 * 1000) {
			return true;
		}
		return false;
	}
}
