// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: converts
// between points and screen pixels in Web Mercator with 256-pixel tiles, for the map's centre and
// zoom at the time it was taken.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private static final double EARTH_RADIUS = 6378137;
	private final double worldSize;
	private final double centreX, centreY;
	private final int halfWidth, halfHeight;

	Projection(MapView mapView) {
		worldSize = 256 * Math.pow(2, mapView.getZoomLevel());
		GeoPoint centre = mapView.getMapCenter();
		centreX = worldX(centre.getLongitudeE6());
		centreY = worldY(centre.getLatitudeE6());
		halfWidth = mapView.getWidth() / 2;
		halfHeight = mapView.getHeight() / 2;
	}

	private double worldX(int longitudeE6) {
		return (longitudeE6 / 1E6 + 180) / 360 * worldSize;
	}

	private double worldY(int latitudeE6) {
		double lat = Math.toRadians(latitudeE6 / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		out.x = (int) Math.round(worldX(in.getLongitudeE6()) - centreX + halfWidth);
		out.y = (int) Math.round(worldY(in.getLatitudeE6()) - centreY + halfHeight);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double wx = x - halfWidth + centreX;
		double wy = y - halfHeight + centreY;
		double lon = wx / worldSize * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	/** Metres on the ground at the equator as pixels at this zoom. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize / (2 * Math.PI * EARTH_RADIUS));
	}
}
