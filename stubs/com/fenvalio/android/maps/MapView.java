// Stand-in for com.fenvalio.android.maps.MapView, the map SDK's view (not served anywhere; its native renderer is
// not rebuilt): a plain View that keeps a centre and a zoom, draws its overlays on a blank ground, and hands a tap
// to the overlays' onTap (top one first, until one takes it) as the GeoPoint under the finger.
package com.fenvalio.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	// MercatorProjection has levels 0..19
	private static final int MAX_ZOOM = 19;
	private static final int GROUND_COLOR = 0xFFF2EFE9;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final int touchSlop;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;
	private float downX, downY;
	private boolean tapping;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The ground is blank in this stand-in, so there is no imagery to switch to. */
	public void setSatellite(boolean on) {
	}

	/** This stand-in shows no zoom buttons; the zoom is set through the MapController. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	void setMapCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			postInvalidate();
		}
	}

	void setZoomLevel(int zoomLevel) {
		zoom = Math.max(0, Math.min(MAX_ZOOM, zoomLevel));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(GROUND_COLOR);
		for (int i = 0; i < overlays.size(); i++) {
			overlays.get(i).draw(canvas, this, false, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapping = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
				tapping = false;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (tapping) {
				tapping = false;
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tapping = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onKeyDown(keyCode, event, this)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onKeyUp(keyCode, event, this)) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
