/*
 * Tracks the device's orientation with an OrientationEventListener that runs from construction
 * until releaseManager. While location updates are on, it also keeps the last known location. A
 * single static instance is shared: newManager replaces it, and releaseManager stops both the
 * listener and the updates. Each change of orientation is stored in screenOrientation, and it
 * reaches the registered callback only while the store manager's useOrientation flag is set. The
 * orientation listener with a callback set, initUpdatingLocation and newMetadata all read
 * JBGLCaptureStoreManager, so that manager must exist before them.
 */
package com.privodex.lib.gl.capture.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.OrientationEventListener;

import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBOrientation;

/**
 * Follows the device's orientation, in steps of 90 degrees, and, with GEO_TAG set, its location
 * for the pictures' metadata.
 */
public class JBGLCaptureSensorManager {

    /**
     * Receives only real changes of the converted orientation, not every sensor reading.
     */
    public interface OrientationCallback {
        void sensorOrientationChanged(JBOrientation orientation);
    }

    /**
     * The one shared instance; null before newManager and after releaseManager.
     */
    private static JBGLCaptureSensorManager manager;

    private final Activity activity;
    private final OrientationEventListener orientationListener;
    private OrientationCallback orientationCallback;
    private JBOrientation screenOrientation = JBOrientation.PORTRAIT;
    /**
     * Null until initUpdatingLocation runs; startUpdatingLocation and removeLocation both check
     * for that.
     */
    private LocationManager locationManager;
    /**
     * Latest fix, from a last-known value or from the listener; null when none is known or after
     * removeLocation.
     */
    private Location location;

    /**
     * Only new fixes matter here; provider status changes are ignored, so a disabled provider
     * leaves the last location in place.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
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

    private JBGLCaptureSensorManager(Activity activity) {
        this.activity = activity;
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                // Reported while the device lies flat; returning keeps the previous orientation
                // instead of converting a meaningless angle.
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                JBOrientation orientation = JBOrientation.fromInt(degrees);
                // Readings arrive continuously, so comparing with the stored value makes the
                // callback fire once per change rather than once per reading.
                if (orientation != screenOrientation) {
                    screenOrientation = orientation;
                    // screenOrientation is updated even when the callback is skipped, so
                    // getScreenOrientation still follows the device while useOrientation is off.
                    if (orientationCallback != null && JBGLCaptureStoreManager.getManager().useOrientation) {
                        orientationCallback.sensorOrientationChanged(orientation);
                    }
                }
            }
        };
        // Enabled at once, so the sensor keeps reporting until releaseManager disables it.
        orientationListener.enable();
    }

    public static JBGLCaptureSensorManager newManager(Activity activity) {
        manager = new JBGLCaptureSensorManager(activity);
        return manager;
    }

    public static JBGLCaptureSensorManager getManager() {
        return manager;
    }

    public static void releaseManager() {
        if (manager != null) {
            manager.orientationListener.disable();
            manager.removeLocation();
            manager = null;
        }
    }

    public void setOrientationCallback(OrientationCallback orientationCallback) {
        this.orientationCallback = orientationCallback;
    }

    public JBOrientation getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Must run before startUpdatingLocation, which returns early without a LocationManager;
     * updates start here only when GEO_TAG is on, which it is by default.
     */
    public void initUpdatingLocation() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GEO_TAG)) {
            startUpdatingLocation();
        }
    }

    /**
     * Needs the location permission; without it nothing is followed.
     */
    public void startUpdatingLocation() {
        // Also returns early when initUpdatingLocation has not run yet.
        if (locationManager == null || activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Seeds location with the newest last-known fix across the enabled providers, compared by
        // fix time, so a geo tag can be written before the first update arrives.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
            // Each provider then reports to the same listener no more often than every 10000 ms
            // and only after 10 m of movement, as the platform's minTime and minDistance.
            locationManager.requestLocationUpdates(provider, 10000, 10, locationListener);
        }
    }

    /**
     * Stops following the location and forgets it.
     */
    public void removeLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        location = null;
    }

    /**
     * Metadata for a new picture, taken now and already upright, with the last location when
     * GEO_TAG is set.
     */
    public JBMetadata newMetadata() {
        JBMetadata metadata = new JBMetadata();
        if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GEO_TAG)) {
            // location may still be null here when no fix is known yet.
            metadata.setLocation(location);
        }
        return metadata;
    }
}
