/*
 * Tracks the device location: loadGps picks a provider and takes its last known fix, and an
 * optional subscription keeps that fix current. It prefers fine accuracy at low power among
 * enabled providers. It falls back to the network provider when none qualifies or the chosen one
 * has no fix. Each update is copied into location and signalled to the handler with
 * UPDATE_MY_LOCATION, so setHandler should come before subscribing. An out-of-service status makes
 * the listener unsubscribe and run loadGps again.
 */
package com.mirevio.android.ptt.util;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.mirevio.android.ptt.define.DefineActivity;

public class MyLocation {

	private final String TAG = "MyLocation";

	private static boolean result = false;
	private LocationManager locationManager;
	private Activity activity = null;
	private String provider;
	private Location location;
	private Handler handler;
	
	public MyLocation (Activity activity) {
		this.activity = activity;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public Location getLocation() {
		return this.location;
	}

	public void loadGps(boolean setRequestLocationUpdates){
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		
		Criteria  mCriteria = new Criteria();
		mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		mCriteria.setPowerRequirement(Criteria.POWER_LOW);
		mCriteria.setAltitudeRequired(false);
		mCriteria.setBearingRequired(false);
		mCriteria.setSpeedRequired(false);
		mCriteria.setCostAllowed(true);
		
		provider =  locationManager.getBestProvider(mCriteria, true);
		
		if(provider == null) {
			provider = LocationManager.NETWORK_PROVIDER;
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} else {			
			location = locationManager.getLastKnownLocation(provider);
			
			// For example, an enabled GPS provider with no cached fix switches to the network
			// provider, whose fix may also be null.
			if (location == null) {
				provider = LocationManager.NETWORK_PROVIDER;
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		
		if (setRequestLocationUpdates) {
			setRequestLocationUpdates();
		}
	}




	
	public void setRequestLocationUpdates() {
		// locationManager is set only in loadGps, so both subscribe methods do nothing until it
		// runs.
		if(locationManager != null) {
			//최소 시간간격 5분 최소 거리 30미터  
			locationManager.requestLocationUpdates(provider, 300000, 30, loclistener);
		}
	}
	
	/**
	 * 파라메터로 최소 시간 지정, 최소 거리는 10m
	 * @param minTime
	 */
	public void setRequestLocationUpdates(long minTime) {
		if(locationManager != null) {
			locationManager.requestLocationUpdates(provider, minTime, 10, loclistener);
		}
	}
	
	public void removeUpdates() {
		if(locationManager != null)
			locationManager.removeUpdates(loclistener);
	}

	private final LocationListener loclistener = new LocationListener() {
		public void onLocationChanged(Location location) {
			try {
				MyLocation.this.location = new Location(location);
				// With no handler set, the send throws and is logged, but the new fix is already
				// stored.
				handler.sendEmptyMessage(DefineActivity.UPDATE_MY_LOCATION);
			} catch(Exception e) {
				Log.e(TAG, e.toString(), e);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Only these two statuses act; an AVAILABLE status changes nothing.
			if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				//제공자를 사용할 수 없으면 위치 수신을 다시 설정한다.
				removeUpdates();
				loadGps(true);
			}
		}
	};
}
