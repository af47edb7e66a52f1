// A plain stand-in for the Google Maps add-on, which cannot be had here. It lets the app's code
// run; no map tiles are drawn.
package com.google.android.maps;

public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
