// A plain stand-in for the Google Maps add-on, which cannot be had here. It lets the app's code
// run; no map tiles are drawn.
package com.google.android.maps;

public class MapController {

	private GeoPoint mCenter;
	private int mZoom;

	MapController() {
	}

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}

	public int setZoom(int zoomLevel) {
		mZoom = zoomLevel;
		return mZoom;
	}
}
