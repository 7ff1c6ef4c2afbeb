/*
 * Runs as a started service that fetches one device location per start command and reports it to
 * the server. Each start resets a lock and asks the location manager, built once and kept for the
 * service's life, for a single fix. The first fix cancels the request, is skipped if within 100 m
 * of the last reported location, and otherwise is reverse-geocoded through MyLocationManager. It
 * is then sent as a "setCoordinates" call through WebConnect with the user token. The service
 * stops itself when the location fails or no address is found, and onDestroy cancels any pending
 * request.
 */
package com.selrino.selrino.utils;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.selrino.selrino.Application;
import com.selrino.selrino.intefaces.LocationManagerInterface;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

public class LocationService  extends Service {

    public static int SERVICE_ID = 332523;

    private final static String TAG = "LocationService";



    /**
     * isLoading lets only the first fix after a start be processed. lastLocation holds the fix
     * last accepted by the server and drives the 100 m skip.
     */
    private boolean isLoading = false;
    private LocationManager awesomeLocationManager = null;
    private Location lastLocation = null;

    public LocationService() {
        super();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "onStartCommand intent:" + intent + "; startId:"+startId);
        // Releasing the lock here is what allows a new fix per start, since onLocationChanged
        // never clears it.
        this.isLoading = false;

        this.initializeLocationManager();


        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();

        // Cancelling stops any location request still pending when the service goes away.
        if (this.awesomeLocationManager != null) {
            this.awesomeLocationManager.cancel();
        }

        return;
    }

    private void initializeLocationManager()
    {
        Log.i(TAG, "initializeLocationManager");
        // The manager is built on the first start only; later starts reuse it and just call get
        // again.
        if(this.awesomeLocationManager == null) {
            // The anonymous listeners use me to reach this service's fields and stopSelf.
            final LocationService me = this;
            // keepTracking(false) makes each get a one-shot request. Play Services waits up to 5
            // seconds and falls back to the default GPS and network providers if it fails.
            LocationConfiguration awesomeConfiguration = new LocationConfiguration.Builder()
                    .keepTracking(false)
                    .useGooglePlayServices(new GooglePlayServicesConfiguration.Builder()
                            .ignoreLastKnowLocation(false)
                            .fallbackToDefault(true)
                            .setWaitPeriod(5000L) // in miliseconds
                            .build())
                    .useDefaultProviders(new DefaultProviderConfiguration.Builder()
                            .requiredTimeInterval(20000L) // in miliseconds
                            .requiredDistanceInterval(0L) // in meters
                            .setWaitPeriod(2, 5000L) // gps wait time
                            .setWaitPeriod(3, 5000L) // network wait time
                            .build())
                    .build();
            this.awesomeLocationManager = new com.yayandroid.locationmanager.LocationManager.Builder(this.getApplicationContext())
                    .configuration(awesomeConfiguration)
                    .notify(new LocationListener() {
                        @Override
                        public void onLocationChanged(final android.location.Location location) {

                            // Cancelling first ensures no further updates arrive for this request,
                            // even when this fix is skipped below.
                            me.awesomeLocationManager.cancel();
                            if (me.isLoading == false) {
                                me.isLoading = true; // lock

                                Log.i(TAG, "onLocationChanged " + location);
                                if (location != null) {
                                    Log.i(TAG, "Success getting location");

                                    // Example: a fix 80 m from lastLocation is dropped, while one
                                    // 150 m away is geocoded and sent.
                                    if (me.lastLocation != null && me.lastLocation.distanceTo(location) <= 100f) {
                                        Log.i(TAG, "lastLocation too close");
                                        return;
                                    }
                                    // Reverse geocoding fills MyLocationManager's stored user
                                    // address, which the callback reads back instead of using the
                                    // success flag.
                                    MyLocationManager.getCityNameFromLocation(me.getApplicationContext(), location, new LocationManagerInterface() {
                                        @Override
                                        public void afterGettingLocation(Boolean success) {
                                            Address address = MyLocationManager.getUserLocation();
                                            if (address != null) {

                                                // Without a token nothing is sent, and the service
                                                // keeps running.
                                                if (Application.getInstance().getAccount().getUserToken() == null) {
                                                    Log.e(TAG, "userToken is null");
                                                    return;
                                                }
                                                // Latitude, longitude and country come from the
                                                // geocoded address, while speed comes from the raw
                                                // fix. The locale argument is fixed to "fr_FR".
                                                new WebConnect(new WebConnectInterface() {
                                                    @Override
                                                    public void afterWebConnect(String command, String result) {
                                                        if (result != null) {
                                                            Log.i(TAG, "WebConnect result : " + result);
                                                            // lastLocation advances only on a non-null server
                                                            // result, so a failed call lets the next fix be sent
                                                            // even if it is close.
                                                            me.lastLocation = location;
                                                        }
                                                    }
                                                }).execute("setCoordinates", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR",
                                                        "" + address.getLatitude(), "" + address.getLongitude(), address.getCountryCode(), "" +location.getSpeed());
                                            } else {
                                                Log.e(TAG, "address is null");
                                                // With no address the service stops itself instead
                                                // of waiting for another start.
                                                me.stopSelf();
                                            }
                                        }
                                    }, false);

                                }
                            }
                        }

                        @Override
                        public void onProcessTypeChanged(int processType) {

                        }

                        @Override
                        public void onLocationFailed(int type) {
                            // Any location failure ends the service, and onDestroy then cancels
                            // the manager.
                            me.stopSelf();

                        }

                        @Override
                        public void onPermissionGranted(boolean alreadyHadPermission) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }
                    }).build();
        }

        if (this.awesomeLocationManager != null) {
            this.awesomeLocationManager.get();
        }
    }
}
