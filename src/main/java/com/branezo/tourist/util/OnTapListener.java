/*
 * Callback interface whose onTapSelect receives a chosen GeoPoint.
 */
package com.branezo.tourist.util;

import com.fenvalio.android.maps.GeoPoint;

public interface OnTapListener {
	public void onTapSelect(GeoPoint p);
};
