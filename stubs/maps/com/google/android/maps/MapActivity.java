// A plain stand-in for the Google Maps add-on, which cannot be had here. It lets the app's code
// run; no map tiles are drawn.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
