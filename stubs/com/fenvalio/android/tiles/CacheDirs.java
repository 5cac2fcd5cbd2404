// Stand-in for com.fenvalio.android.tiles.CacheDirs (map SDK, not served anywhere): where the map's downloaded
// data goes, the SDK's files folder set up by StorageUtils.initRootDir (null until then, which turns downloads off).
package com.fenvalio.android.tiles;

import com.fenvalio.maps.util.StorageUtils;

public class CacheDirs {
	public static String getDownloadDir() {
		return StorageUtils.getRootDir();
	}
}
