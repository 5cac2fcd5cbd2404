// Stand-in for com.fenvalio.maps.DownloadManager (map SDK, not served anywhere): fetches the map-data files the
// renderer asks for (mapCallbackNDK.DownLoadMap), one UrlToFileTask each, from MapConfig.downloadUrl plus the file's
// path under CacheDirs.getDownloadDir(); a task stays listed (findTask) until it ends, and a fetched file asks the
// map's handler to redraw (message 101, as mapCallbackNDK.invalideSreen).
package com.fenvalio.maps;

import android.content.Context;
import android.os.Handler;

import com.fenvalio.android.tiles.CacheDirs;
import com.fenvalio.maps.util.UrlToFileTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

	/** A map-data file to fetch: its local path and the zoom level it serves. */
	public static class DownloadTask {
		public int level;
		public String path;
	}

	private static final int MSG_REDRAW = 101;

	private final Handler handler;
	private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

	public DownloadManager(Context context, Handler handler) {
		this.handler = handler;
	}

	public synchronized DownloadTask findTask(DownloadTask task) {
		for (DownloadTask t : tasks) {
			if (t.level == task.level && t.path != null && t.path.equals(task.path)) {
				return t;
			}
		}
		return null;
	}

	public synchronized void addTask(final DownloadTask task) {
		String dir = CacheDirs.getDownloadDir();
		if (MapConfig.downloadUrl == null || dir == null || task.path == null || !task.path.startsWith(dir)) {
			return;
		}
		tasks.add(task);
		String url = MapConfig.downloadUrl + task.path.substring(dir.length());
		new UrlToFileTask(new UrlToFileTask.DownloadCallback() {
			@Override
			public void onComplete(TaskState state, String path) {
				synchronized (DownloadManager.this) {
					tasks.remove(task);
				}
				if (state == TaskState.SUCCESS && handler != null) {
					handler.sendEmptyMessage(MSG_REDRAW);
				}
			}
		}).downloadAsync(url, task.path);
	}
}
