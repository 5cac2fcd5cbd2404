// Stand-in for com.fenvalio.android.tiles.HttpTaskListener (map SDK, not served anywhere): the work an HttpTask
// runs (doInBackground) and what it does afterwards (onPostExecute).
package com.fenvalio.android.tiles;

public interface HttpTaskListener {
	void doInBackground();

	void onPostExecute();
}
