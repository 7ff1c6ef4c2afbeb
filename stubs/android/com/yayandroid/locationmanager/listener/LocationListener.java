// Stand-in for com.yayandroid.locationmanager.listener.LocationListener (yayandroid LocationManager 2.x,
// not served here; 1.0.4 has another API). Implemented by utils/LocationService; called by LocationManager.
package com.yayandroid.locationmanager.listener;

import android.location.Location;
import android.os.Bundle;

public interface LocationListener {

    void onProcessTypeChanged(int processType);

    void onLocationChanged(Location location);

    void onLocationFailed(int type);

    void onPermissionGranted(boolean alreadyHadPermission);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);
}
