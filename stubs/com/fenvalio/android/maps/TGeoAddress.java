// Stand-in for com.fenvalio.android.maps.TGeoAddress, the map SDK's reverse-geocoding answer (not served anywhere):
// with no geocoding service, its full name is the point's own coordinates as text, e.g. "N30.998800,E103.619000".
package com.fenvalio.android.maps;

import java.util.Locale;

public class TGeoAddress {
	private final String fullName;

	TGeoAddress(GeoPoint point) {
		double lat = point.getLatitudeE6() / 1e6;
		double lon = point.getLongitudeE6() / 1e6;
		fullName = String.format(Locale.US, "%s%.6f,%s%.6f", lat >= 0 ? "N" : "S", Math.abs(lat),
				lon >= 0 ? "E" : "W", Math.abs(lon));
	}

	public String getFullName() {
		return fullName;
	}
}
