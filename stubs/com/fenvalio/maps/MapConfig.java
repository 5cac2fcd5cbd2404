// Stand-in for com.fenvalio.maps.MapConfig (map SDK, not served anywhere): the map's download settings. The SDK's
// map-data server is not known, so downloads are off until downloadUrl is set and downloadDisabled cleared.
package com.fenvalio.maps;

public class MapConfig {
	public static boolean downloadDisabled = true;
	/** Base address of the map data; a task's file is fetched from here plus its path under the download folder. */
	public static String downloadUrl = null;
}
