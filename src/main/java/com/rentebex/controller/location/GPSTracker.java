/*
 * Keeps the device's most recent location fix for screens that need coordinates. Call initLocation
 * first to fetch the LocationManager. Until then, getLocation returns only what is already kept,
 * and requestUpdates reports the location as unavailable. getLocation refreshes the kept fix from
 * the providers' last-known fixes, while getLatitude and getLongitude only read it. requestUpdates
 * either answers from the kept fix or waits for one new fix, which it also keeps.
 */
package com.rentebex.controller.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;

/**
 * Finds the device location through the platform LocationManager, from the GPS or the network
 * provider. Callers check the location permission before asking for a location.
 */
public class GPSTracker {

    private Context context;
    private LocationManager locationManager;
    /**
     * Shared by all methods. getLocation replaces it only with a newer fix, but a fix delivered to
     * the single-update listener replaces it outright.
     */
    private Location location;

    public interface LocationCallback {
        void onLocationResult(Location location);

        void onLocationUnavailable();
    }

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * Must run before the other methods can query providers. It checks neither the permission nor
     * whether any provider is on.
     */
    public void initLocation() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network provider is switched on.
     */
    public boolean isLocationAvailable() {
        return locationManager != null && getEnabledProvider() != null;
    }

    /**
     * The newest last-known fix of the enabled providers; it is kept for getLatitude and
     * getLongitude. Without a fix, or without the permission, the previous value stays.
     */
    public Location getLocation() {
        if (locationManager == null) {
            return location;
        }
        try {
            // GPS is checked before network, but the newest fix wins by time, not by provider.
            // With a GPS fix at time 1000 and a network fix at 1500, the network fix is kept. A
            // fix older than the one already kept is ignored.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                        location = lastKnown;
                    }
                }
            }
        } catch (SecurityException e) {
            // A missing permission stops the loop, but a fix found before the exception is still
            // kept and returned.
            Crashlytics.logException(e);
        }
        return location;
    }

    /**
     * Reads only the kept fix and gives 0 when none is kept, so call getLocation or requestUpdates
     * first.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Answers at once with a last-known fix when there is one; otherwise asks the enabled provider
     * for a single new fix, delivered on the main thread.
     */
    public void requestUpdates(Activity activity, final LocationCallback callback) {
        if (getLocation() != null) {
            callback.onLocationResult(location);
            return;
        }
        // Checked first because getEnabledProvider dereferences locationManager. Without
        // initLocation, the caller is told the location is unavailable.
        String provider = locationManager != null ? getEnabledProvider() : null;
        if (provider == null) {
            callback.onLocationUnavailable();
            return;
        }
        try {
            // Passing the main Looper makes the listener's callbacks run on the main thread,
            // whichever thread called requestUpdates.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location newLocation) {
                    // Stored so that later getLatitude and getLongitude calls see this fix.
                    location = newLocation;
                    callback.onLocationResult(newLocation);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                // If the chosen provider is switched off while waiting, the caller is told the
                // location is unavailable rather than left waiting.
                @Override
                public void onProviderDisabled(String provider) {
                    callback.onLocationUnavailable();
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            callback.onLocationUnavailable();
        }
    }

    /**
     * Prefers GPS, then network, and returns null when both are off. locationManager must be
     * non-null here.
     */
    private String getEnabledProvider() {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }
}
