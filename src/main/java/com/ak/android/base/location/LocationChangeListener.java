/*
 * Receives location fixes for LocationHelper: a non-null fix overwrites the helper's latitude and
 * longitude strings. The listener then unregisters itself from all providers until the helper
 * requests updates again.
 */
package com.ak.android.base.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationChangeListener implements LocationListener {
	final LocationHelper owner;
	LocationChangeListener(LocationHelper owner) {
		this.owner = owner;
	}

	@Override
	public final void onLocationChanged(Location mlocation) {
	    if (mlocation != null) {
		owner.latitude = mlocation.getLatitude() + "";
		owner.longitude = mlocation.getLongitude() + "";
	    }

	    // Runs for a null fix as well, so a null callback also stops updates without changing the
	    // stored values.
	    this.owner.locationManager.removeUpdates(this);
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
