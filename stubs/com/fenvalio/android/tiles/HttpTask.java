// Stand-in for com.fenvalio.android.tiles.HttpTask (map SDK, not served anywhere): runs its listener's
// doInBackground then onPostExecute, in the calling thread (execute) or on a worker thread with onPostExecute
// back on the main thread (executeAsync); openUrl opens a GET with the task's timeouts and records the outcome in state.
package com.fenvalio.android.tiles;

import android.os.Handler;
import android.os.Looper;

import com.fenvalio.maps.TaskState;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTask {
	protected int connectTimeout = 10000;
	protected int readTimeout = 10000;
	protected TaskState state = TaskState.NONE;

	private HttpTaskListener listener;
	private HttpURLConnection connection;

	public void setListener(HttpTaskListener listener) {
		this.listener = listener;
	}

	public void execute() {
		runInBackground();
		if (listener != null) {
			listener.onPostExecute();
		}
	}

	public void executeAsync() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				runInBackground();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPostExecute();
						}
					}
				});
			}
		}).start();
	}

	private void runInBackground() {
		state = TaskState.RUNNING;
		try {
			if (listener != null) {
				listener.doInBackground();
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = TaskState.FAILED;
		}
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		if (state == TaskState.RUNNING) {
			state = TaskState.SUCCESS;
		}
	}

	/** The response body of a GET on url, or null (and state FAILED) when it can't be had. */
	protected InputStream openUrl(String url) {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return connection.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		state = TaskState.FAILED;
		return null;
	}
}
