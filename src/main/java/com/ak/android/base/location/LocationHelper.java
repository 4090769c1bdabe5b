/*
 * Singleton that reports the device's latitude and longitude as strings. Construction starts a
 * background HandlerThread and posts MSG_UPDATE, whose handler registers LocationChangeListener
 * with the GPS, network and passive providers; that listener stores one fix and then unregisters.
 * getLatitude and getLongitude try last-known locations first. When none is found they post
 * MSG_UPDATE again and return the last stored value, which starts as "0.0". Only providers added
 * through addProvider are ever queried or registered.
 */
package com.ak.android.base.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.Logger;

import java.util.ArrayList;

public final class LocationHelper {
	private static final int MSG_UPDATE = 0;
	private static final long MIN_TIME_MS = 1000L;
	private static final long MIN_DISTANCE_M = 1L;

	private static LocationHelper instance = null;
	private HandlerThread locationThread = null;
	private Handler handler = null;
	/**
	 * Package-private so that LocationChangeListener can unregister itself through it.
	 */
	LocationManager locationManager = null;
	private LocationListener listener = null;

	/**
	 * Providers the caller has opted into; requestUpdates and fetchLastLocation skip any name that
	 * is not listed here.
	 */
	private ArrayList providers = null;

	/**
	 * Written by LocationChangeListener on the location thread and by the getters on the caller's
	 * thread; "0.0" is returned until some fix arrives.
	 */
	String latitude = "0.0";
	String longitude = "0.0";

	private LocationHelper() {
		listener = new LocationChangeListener(this);

		providers = new ArrayList();
		locationManager = AppContext.getLocationManager();

		locationThread = new HandlerThread("locationThread");
		locationThread.start();

		// The handler is bound to the new thread's looper, so enableDefaultProviders and the
		// listener callbacks run on that thread, not on the caller's.
		handler = new LocationHandler(this, locationThread.getLooper());
		Message msg = handler.obtainMessage(MSG_UPDATE);
		handler.sendMessage(msg);
	}

	public static LocationHelper getInstance() {
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	private void requestUpdates(String provider, boolean fine) {
		// All three checks must pass: the caller added the provider, the system knows it, and it
		// is currently enabled. Otherwise nothing is registered.
		if (providers.contains(provider)
				&& locationManager.getAllProviders().contains(provider)
				&& locationManager.isProviderEnabled(provider)) {
			boolean allow = true;

			// GPS and passive need fine permission, while network accepts either fine or coarse
			// permission.
			if (fine) {
				allow = hasFineLocationPermission("requestLocationUpdates "
						+ provider);
			} else {
				allow = hasLocationPermission("requestLocationUpdates "
						+ provider);
			}

			if (allow) {
				locationManager.requestLocationUpdates(provider, MIN_TIME_MS,
						MIN_DISTANCE_M, listener, locationThread.getLooper());
			}
		}
	}

	private static boolean hasFineLocationPermission(String msg) {
		return AppContext.checkPermission(msg,
				"android.permission.ACCESS_FINE_LOCATION");
	}

	private static boolean hasLocationPermission(String msg) {
		return AppContext.checkPermission(msg,
				"android.permission.ACCESS_FINE_LOCATION")
				|| AppContext.checkPermission(msg,
						"android.permission.ACCESS_COARSE_LOCATION");
	}

	/**
	 * Adds each name once, keeping first-seen order; for example, GPS_PROVIDER, GPS_PROVIDER,
	 * NETWORK_PROVIDER leaves [gps, network].
	 */
	public final void addProvider(String... _providers) {
		int i = 0;

		while (i < _providers.length) {
			String locationProvider = _providers[i];
			if (!providers.contains(locationProvider)) {
				providers.add(locationProvider);
			}

			i++;
		}
	}

	private void reset() {
		providers = new ArrayList();

		locationManager = AppContext.getLocationManager();

		locationThread = new HandlerThread("locationThread");
		locationThread.start();

		handler = new LocationHandler(this, locationThread.getLooper());
		Message msg = handler.obtainMessage(MSG_UPDATE);
		handler.sendMessage(msg);
	}

	/**
	 * Refreshes the stored latitude when a last-known location exists and otherwise returns the
	 * previous value. Latitude and longitude are fetched separately, so a pair can come from two
	 * different fixes.
	 */
	public final String getLatitude() {
		Location location = fetchLastLocation();
		if (location != null) {
			latitude = location.getLatitude() + "";
		}
		return latitude;
	}

	public final String getLongitude() {
		Location location = fetchLastLocation();
		if (location != null) {
			longitude = location.getLongitude() + "";
		}
		return longitude;
	}

	/**
	 * With no providers set, this logs and returns null without posting a request. If every listed
	 * provider misses, it posts MSG_UPDATE so that a later call may find a fresh fix.
	 */
	private Location fetchLastLocation() {
		Location current = null;

		if (providers.size() == 0) {
			Logger.logTrace("Are you set any location provider? Return null.");
		} else {
			if (providers.contains(LocationManager.GPS_PROVIDER)
					&& hasFineLocationPermission("getLastKnownLocation GPS_PROVIDER")) {
				current = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			if ((current == null)
					&& providers.contains(LocationManager.NETWORK_PROVIDER)
					&& hasLocationPermission("getLastKnownLocation NETWORK_PROVIDER")) {
				current = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if ((current == null)
					&& providers.contains(LocationManager.PASSIVE_PROVIDER)
					&& hasFineLocationPermission("getLastKnownLocation PASSIVE_PROVIDER")) {
				current = locationManager
						.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}

			if (current == null) {
				// no known location yet, request updates again
				Message msg = handler.obtainMessage(MSG_UPDATE);
				handler.sendMessage(msg);
			}
		}

		return current;
	}

	private void restartLocationThread() {
		locationThread = new HandlerThread("locationThread");
		locationThread.start();

		handler = new LocationHandler(this, locationThread.getLooper());
		Message msg = handler.obtainMessage(MSG_UPDATE);
		handler.sendMessage(msg);
	}

	/**
	 * Each call re-registers the listener, which LocationChangeListener removes again after one
	 * fix.
	 */
	void enableDefaultProviders() {
		requestUpdates(LocationManager.GPS_PROVIDER, true);
		requestUpdates(LocationManager.NETWORK_PROVIDER, false);
		requestUpdates(LocationManager.PASSIVE_PROVIDER, true);
	}

}
