// Stand-in for com.yayandroid.locationmanager.LocationManager (yayandroid LocationManager 2.x, not served
// here; 1.0.4 has another API). Written from utils/LocationService: Builder(context).configuration(..)
// .notify(listener).build(), then get() and cancel(). Works over android.location.LocationManager:
// without a location permission the listener gets onLocationFailed; else the last known location (unless the
// Play Services configuration ignores it), then updates from the GPS provider, then from the network provider,
// each for its wait period; onLocationFailed when none gave a fix. Updates stop after the first fix unless
// keepTracking(true). Callbacks run on the main Looper.
// Process types given to onProcessTypeChanged: the provider type, 2 = GPS, 3 = network.
// Fail types given to onLocationFailed: 1 = timeout, 2 = permission denied, 3 = no provider enabled,
// 4 = Play Services location wanted without fallback to the default providers (there is none here).
package com.yayandroid.locationmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

/**
 * Builder collects the context, configuration and listener. get() runs only one request at a time,
 * because it cancels any earlier one first. providerIndex and gotLocation carry the state between
 * the timeout runnable and the platform listener callbacks.
 */
public class LocationManager {

    private static final int FAIL_TIMEOUT = 1;
    private static final int FAIL_PERMISSION_DENIED = 2;
    private static final int FAIL_NO_PROVIDER = 3;
    private static final int FAIL_GOOGLE_PLAY_SERVICES_NOT_AVAILABLE = 4;

    private final Context context;
    private final LocationConfiguration configuration;
    private final LocationListener listener;
    private final android.location.LocationManager androidLocationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int providerIndex;
    private boolean gotLocation;

    private final int[] providerTypes = {DefaultProviderConfiguration.PROVIDER_GPS, DefaultProviderConfiguration.PROVIDER_NETWORK};
    private final String[] providers = {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER};

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            androidLocationManager.removeUpdates(androidListener);
            providerIndex++;
            requestNextProvider();
        }
    };

    private final android.location.LocationListener androidListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handler.removeCallbacks(timeoutRunnable);
            gotLocation = true;
            if (!configuration.keepTracking()) {
                androidLocationManager.removeUpdates(this);
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (listener != null) {
                listener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (listener != null) {
                listener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (listener != null) {
                listener.onProviderDisabled(provider);
            }
        }
    };

    private LocationManager(Builder builder) {
        this.context = builder.context;
        this.configuration = builder.configuration;
        this.listener = builder.listener;
        this.androidLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts getting the location; the result goes to the listener.
     */
    public void get() {
        cancel();
        gotLocation = false;
        // This stub only checks for a granted permission and never asks for one, unlike the
        // library, which can request it through the permission part of its configuration.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            fail(FAIL_PERMISSION_DENIED);
            return;
        }
        if (listener != null) {
            listener.onPermissionGranted(true);
        }

        // No Google Play Services location is ever requested here, unlike the library; that
        // configuration only decides whether the last known fix is used and whether the default
        // providers may follow.
        GooglePlayServicesConfiguration playServicesConfiguration = configuration.googlePlayServicesConfiguration();
        if (playServicesConfiguration != null && !playServicesConfiguration.ignoreLastKnowLocation()) {
            Location lastKnown = lastKnownLocation();
            if (lastKnown != null) {
                gotLocation = true;
                if (listener != null) {
                    listener.onLocationChanged(lastKnown);
                }
                if (!configuration.keepTracking()) {
                    return;
                }
            }
        }

        if (configuration.defaultProviderConfiguration() == null
                || (playServicesConfiguration != null && !playServicesConfiguration.fallbackToDefault())) {
            if (!gotLocation) {
                fail(FAIL_GOOGLE_PLAY_SERVICES_NOT_AVAILABLE);
            }
            return;
        }
        providerIndex = 0;
        requestNextProvider();
    }

    /**
     * Stops all location updates and pending waits.
     */
    public void cancel() {
        handler.removeCallbacks(timeoutRunnable);
        androidLocationManager.removeUpdates(androidListener);
    }

    private void requestNextProvider() {
        DefaultProviderConfiguration providerConfiguration = configuration.defaultProviderConfiguration();
        while (providerIndex < providers.length) {
            String provider = providers[providerIndex];
            boolean permitted = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    || android.location.LocationManager.NETWORK_PROVIDER.equals(provider);
            if (permitted && androidLocationManager.isProviderEnabled(provider)) {
                if (listener != null) {
                    listener.onProcessTypeChanged(providerTypes[providerIndex]);
                }
                androidLocationManager.requestLocationUpdates(provider, providerConfiguration.requiredTimeInterval(),
                        providerConfiguration.requiredDistanceInterval(), androidListener, Looper.getMainLooper());
                handler.postDelayed(timeoutRunnable, providerConfiguration.waitPeriod(providerTypes[providerIndex]));
                return;
            }
            providerIndex++;
        }
        if (!gotLocation) {
            fail(anyProviderEnabled() ? FAIL_TIMEOUT : FAIL_NO_PROVIDER);
        }
    }

    private boolean anyProviderEnabled() {
        for (String provider : providers) {
            if (androidLocationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    private Location lastKnownLocation() {
        Location best = null;
        for (String provider : providers) {
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !android.location.LocationManager.NETWORK_PROVIDER.equals(provider)) {
                continue;
            }
            Location location = androidLocationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void fail(int type) {
        if (listener != null) {
            listener.onLocationFailed(type);
        }
    }

    public static class Builder {

        private final Context context;
        private LocationConfiguration configuration;
        private LocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationManager build() {
            return new LocationManager(this);
        }
    }
}
