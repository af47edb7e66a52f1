// A plain stand-in for the Google Maps add-on, which cannot be had here. It lets the app's code
// run; no map tiles are drawn.
package com.google.android.maps;

public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	// microdegrees: 37.5 degrees is 37500000
	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
