// Stand-in for com.fenvalio.android.maps.Projection (map SDK, not served anywhere): converts between GeoPoints
// and the MapView's screen pixels around its centre and zoom, with the tree's MercatorProjection.
package com.fenvalio.android.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.fenvalio.android.tiles.MercatorProjection;

public class Projection {
	private final MapView mapView;
	private final MercatorProjection mercator = new MercatorProjection();

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		int zoom = mapView.getZoomLevel();
		Point p = world(in, zoom);
		Point c = world(mapView.getMapCenter(), zoom);
		out.set(p.x - c.x + mapView.getWidth() / 2, p.y - c.y + mapView.getHeight() / 2);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		int zoom = mapView.getZoomLevel();
		Point c = world(mapView.getMapCenter(), zoom);
		Point w = new Point(c.x + x - mapView.getWidth() / 2, c.y + y - mapView.getHeight() / 2);
		PointF lonLat = mercator.toLonLat(w, zoom);
		return new GeoPoint((int) Math.round(lonLat.y * 1e6), (int) Math.round(lonLat.x * 1e6));
	}

	private Point world(GeoPoint g, int zoom) {
		return mercator.toPixel(new PointF(g.getLongitudeE6() / 1e6f, g.getLatitudeE6() / 1e6f), zoom);
	}
}
