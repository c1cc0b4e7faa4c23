/*
 * Holds the coverage circle being edited: a radius and a minimum radius in metres (both 100 by
 * default), their pixel counterparts, the address and the GeoPoint. metersToRadius turns the metre
 * radius into a pixel radius for a given MapView and latitude.
 */
package com.obdenor.geotask.utils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * All state is static, so the whole app shares one area.
 */
public class AreaCobertura {
	
	//Radio del circulo en metros
	private static float radius = 100;
	/**
	 * Nothing here keeps the pixel radii in step with the metre radii.
	 */
	private static int pradius;
	private static float min_radius = 100;
	/**
	 * Both pixel radii stay 0 until set, and the address and GeoPoint stay null.
	 */
	private static int pmin_radius;
	
	private static String direccion;
	
	private static GeoPoint geopoint;

	public static float getRadius() {
		return radius;
	}

	/**
	 * No range check: any float, including 0 or a negative value, is stored and later used by
	 * metersToRadius.
	 */
	public static void setRadius(float radius) {
		AreaCobertura.radius = radius;
	}
	
	public static String getDireccion() {
		return direccion;
	}

	public static void setDireccion(String direccion) {
		AreaCobertura.direccion = direccion;
	}	
	
	public static GeoPoint getGeopoint() {
		return geopoint;
	}

	public static void setGeopoint(GeoPoint geopoint) {
		AreaCobertura.geopoint = geopoint;
	}
	//Transforma el radio de metros a pixeles
	public static int metersToRadius(double latitude, MapView map) {
		// Mercator stretches with latitude, so the equator pixel size is divided by cos(latitude).
		// At 60 degrees that doubles it: 40 px becomes 80 px. The cast drops the fraction. Always
		// uses radius, never min_radius.
		return (int) (map.getProjection().metersToEquatorPixels(radius) * (1/ Math.cos(Math.toRadians(latitude))));     
	  } 

	public static int getPradius() {
		return pradius;
	}

	public static void setPradius(int pradius) {
		AreaCobertura.pradius = pradius;
	}

	public static float getMin_radius() {
		return min_radius;
	}

	public static void setMin_radius(float min_radius) {
		AreaCobertura.min_radius = min_radius;
	}

	public static int getPmin_radius() {
		return pmin_radius;
	}

	public static void setPmin_radius(int pmin_radius) {
		AreaCobertura.pmin_radius = pmin_radius;
	}

}
