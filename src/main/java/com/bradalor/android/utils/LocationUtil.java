package com.bradalor.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device location for the place pickers: the last known fix at once, or one new fix handed to
 * the receiver.
 */
public class LocationUtil implements LocationListener {

	public interface LocationReceiver {
		void onReceive(Location location);

		void onLocationServiceDisable();
	}

	private LocationManager mLocationManager;
	private LocationReceiver mReceiver;

	public LocationUtil(Context context, LocationReceiver receiver) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mReceiver = receiver;
	}

	/**
	 * The newest fix any enabled provider holds, or null.
	 */
	public Location getLastKnownLocation() {
		Location best = null;
		// Only enabled providers are asked, and the newest fix by time wins whatever its accuracy.
		for (String provider : mLocationManager.getProviders(true)) {
			Location l = mLocationManager.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	/**
	 * Asks the network provider, else GPS, for one fix; with neither enabled the receiver hears
	 * onLocationServiceDisable.
	 */
	public void getLocation() {
		String provider = null;
		// Network is preferred when both network and GPS are enabled.
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider == null) {
			mReceiver.onLocationServiceDisable();
			return;
		}
		// One fix only, delivered on the main looper, so onReceive runs on the UI thread whatever
		// thread called this.
		mLocationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix goes straight to the receiver; nothing is kept here.
		mReceiver.onReceive(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * Left empty, so a provider turned off during a request is not passed on to the receiver.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}
}
