// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves. It draws no
// tiles: it keeps a centre and zoom, hands touches and taps to its overlays and draws them.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint centre = new GeoPoint(0, 0);
	private int zoom = 1;
	private boolean satellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public GeoPoint getMapCenter() {
		return centre;
	}

	public int getZoomLevel() {
		return zoom;
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		invalidate();
		return zoom;
	}

	void setCenter(GeoPoint point) {
		centre = point;
		invalidate();
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/**
	 * Maps v1 shows traffic and zoom controls; these three calls do nothing here.
	 */
	public void setTraffic(boolean on) {
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTouchEvent(event, this))
				return true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					return true;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Maps v1 draws map tiles; here only a flat colour is painted, and satellite switches
		// which colour.
		canvas.drawColor(satellite ? 0xff2e4a2e : 0xffe8e4d8);
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}
}
