// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: sets the zoom
// and the centre of its MapView.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/**
	 * Maps v1 animates the pan; this sets the centre at once.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}
}
