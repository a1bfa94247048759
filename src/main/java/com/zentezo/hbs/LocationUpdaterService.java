/*
 * Keeps PrefUtils.mLastLocation current by listening to every location provider while the service
 * runs. It stops at once if no location permission is granted.
 */
package com.zentezo.hbs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class LocationUpdaterService extends Service implements LocationListener {
    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!PermissionUtils.isLocationPermissionGranded(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Dropping earlier registrations first keeps repeated start commands from stacking
        // duplicate listeners.
        locationManager.removeUpdates(this);
        for (String provider : locationManager.getAllProviders()) {
            // Zero minimum time and zero minimum distance ask each provider for every update it
            // produces.
            locationManager.requestLocationUpdates(provider, 0, 0, this);
            Location last = locationManager.getLastKnownLocation(provider);
            // A cached fix seeds the shared location only when none is stored yet, so it never
            // replaces a fresher value.
            if (last != null && PrefUtils.mLastLocation == null)
                PrefUtils.mLastLocation = last;
        }
        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null when the service stopped for lack of permission before the manager was obtained.
        if (locationManager != null)
            locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        PrefUtils.mLastLocation = location;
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
