// Stand-in for com.fenvalio.android.maps.MapController (map SDK, not served anywhere): sets the MapView's centre and zoom.
package com.fenvalio.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	public void setZoom(int zoomLevel) {
		mapView.setZoomLevel(zoomLevel);
	}
}
