/*
 * Wraps the system LocationManager for two uses. It reads the newest cached fix across the GPS and
 * network providers. It also subscribes one shared listener to every enabled provider, which hands
 * each fix to the LocationResult from the latest requestLocationUpdates call. removeUpdates
 * detaches that listener from all providers at once.
 */
package com.dalvoza.waktusolat.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device location from the GPS and network providers.
 */
public class LocationHelper {

    /**
     * The order matters only for ties: a later fix must be strictly newer, so with equal times the
     * GPS fix is kept.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private LocationManager locationManager;
    /**
     * Set by requestLocationUpdates and read by the listener; each new request replaces the
     * previous result.
     */
    private LocationResult locationResult;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes from both providers arrive here, so the result can be called repeatedly until
            // removeUpdates.
            locationResult.gotLocation(location, location.getProvider());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newer of the two providers' last fixes, or null when neither has one.
     */
    public Location getLastKnownLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Each fix of an enabled provider goes to the result; with no provider enabled it gets
     * gotLocation(null, null) at once.
     */
    public void requestLocationUpdates(LocationResult result) {
        locationResult = result;
        boolean requested = false;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                // With zero minimum time and distance, each fix the provider produces is
                // delivered.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                requested = true;
            }
        }
        if (!requested) {
            // This call happens synchronously, before requestLocationUpdates returns.
            result.gotLocation(null, null);
        }
    }

    public void removeUpdates() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Callers subclass this. Both arguments are null when no provider was enabled.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location, String provider);
    }
}
