// Stand-in for com.fenvalio.maps.offline.MapType (map SDK, not served anywhere): the map data types by number
// (1 影像 "img", 2 矢量 "vec", as the map-file headers name them) and back.
package com.fenvalio.maps.offline;

public class MapType {
	private static final String[] NAMES = { null, "img", "vec" };

	public static String toTypeName(int type) {
		return type > 0 && type < NAMES.length ? NAMES[type] : null;
	}

	public static int fromTypeName(String name) {
		for (int i = 1; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return i;
			}
		}
		return 0;
	}
}
