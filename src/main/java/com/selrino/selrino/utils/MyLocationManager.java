/*
 * Keeps two static location values: the device's last fix, and the address that searches are
 * centered on. That address either follows the device or comes from a chosen search. loadSearch
 * builds it from a Search's strings. getCityNameFromLocation reverse-geocodes a fix on a
 * background thread, then on the main thread stores the fix and, unless the current search is
 * manual and force is false, copies the address into Searches.current. Both paths post
 * "onLocationChanged" after updating, so listeners read the new values through getUserLocation.
 * showItineraryAlertDialog asks for confirmation and then opens a navigation intent for an
 * address.
 */
package com.selrino.selrino.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.selrino.selrino.R;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.enumerations.GPSState;
import com.selrino.selrino.intefaces.LocationManagerInterface;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.models.Search;

import java.util.List;
import java.util.Locale;

/**
 * Location of the user:
 * - getUserLocation(): the place the contents are searched around (device location or a chosen place)
 * - currentUserLocation: the last location of the device
 * Each change posts the notification "onLocationChanged".
 */
public class MyLocationManager {

    private static final String TAG = "MyLocationManager";

    /**
     * Written only inside the main-thread callback of getCityNameFromLocation, whether or not
     * geocoding succeeded; null before the first callback.
     */
    public static Location currentUserLocation = null;
    private static Address userLocation = null;

    public static Address getUserLocation() {
        return userLocation;
    }

    public static boolean isUserLocationSet() {
        // Checks the coordinate flags as well as null; both setters in this class set latitude and
        // longitude before storing an Address.
        return userLocation != null && userLocation.hasLatitude() && userLocation.hasLongitude();
    }

    /**
     * Uses the place of a search (x = latitude, y = longitude) as user location
     */
    public static void loadSearch(Search search) {
        // A null or non-numeric x or y makes parseDouble throw before userLocation is replaced, so
        // the previous location stays and no notification is posted.
        try {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(Double.parseDouble(search.x));
            address.setLongitude(Double.parseDouble(search.y));
            address.setLocality(search.cityName);
            address.setCountryName(search.countryName);
            address.setCountryCode(search.countryIso);
            if (search.addressGoogle != null && !search.addressGoogle.isEmpty()) {
                address.setAddressLine(0, search.addressGoogle);
            }
            userLocation = address;
            NotificationCenter.defaultCenter().postNotification("onLocationChanged");
        } catch (Exception e) {
            Log.e(TAG, "Cannot load location of search x=" + search.x + " y=" + search.y);
        }
    }

    /**
     * Keeps the device location and finds its city (Geocoder, in background).
     * The user location and the current search follow the device unless the user chose a place (GPSState.MANUAL) and force is false.
     */
    public static void getCityNameFromLocation(final Context context, final Location location, final LocationManagerInterface locationManagerInterface, final boolean force) {
        // Bound to the main looper, so the result is applied on the UI thread whatever thread
        // calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                Address found = null;
                try {
                    // getFromLocation blocks, hence the background thread; without a geocoder
                    // service, or when it throws, found stays null and a bare Address is used
                    // below.
                    if (Geocoder.isPresent()) {
                        List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            found = addresses.get(0);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Geocoder error", e);
                }

                final Address geocoded = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Address address = geocoded;
                        if (address == null) {
                            // Fallback so the coordinates are still stored when geocoding failed;
                            // locality, country and address line stay empty.
                            address = new Address(Locale.getDefault());
                        }
                        // The exact fix replaces the geocoded address's coordinates, which may
                        // point elsewhere than the device.
                        address.setLatitude(location.getLatitude());
                        address.setLongitude(location.getLongitude());

                        currentUserLocation = location;

                        // Example: the user picked a city (gps MANUAL) and a fix arrives with
                        // force false, so only currentUserLocation changes; with force true the
                        // search moves back to the device and switches to AUTOMATIC.
                        if (force || Searches.current.gps != GPSState.MANUAL) {
                            userLocation = address;

                            // Stored as strings, the form loadSearch parses back with
                            // Double.parseDouble.
                            Searches.current.x = "" + address.getLatitude();
                            Searches.current.y = "" + address.getLongitude();
                            Searches.current.cityName = address.getLocality() != null ? address.getLocality() : "";
                            Searches.current.countryName = address.getCountryName() != null ? address.getCountryName() : "";
                            Searches.current.countryIso = address.getCountryCode() != null ? address.getCountryCode() : "";
                            // The index is -1 for an Address without lines, which is always the
                            // case for the fallback Address.
                            Searches.current.addressGoogle = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                            Searches.current.gps = GPSState.AUTOMATIC;
                        }

                        // Posted in both modes, because currentUserLocation changed even when the
                        // user location did not.
                        NotificationCenter.defaultCenter().postNotification("onLocationChanged");

                        if (locationManagerInterface != null) {
                            // true only when the geocoder returned an address, so callers can tell
                            // a named city from bare coordinates.
                            locationManagerInterface.afterGettingLocation(geocoded != null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks to open the itinerary to an address (or "latitude,longitude") in the maps app
     */
    public static void showItineraryAlertDialog(final Context context, String title, final String address, final String miretteId) {
        if (address == null || address.isEmpty()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        builder.setTitle(title);
        builder.setMessage(address);
        builder.setCancelable(true)
                .setPositiveButton(Localize.translate("app_mirettes_itineraire"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (miretteId != null) {
                            // Records a ShowMap interest mark only when a content id is given.
                            InterestMarksManager.addInterestMarkFromDetail(miretteId, InterestMark.EventName.ShowMap, "", null);
                        }

                        // Google navigation URI first; Uri.encode keeps spaces and commas of the
                        // address valid in the query.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(address)));
                        // NEW_TASK lets startActivity work when context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Fallback when no app handles google.navigation: a geo URI that
                            // searches the address.
                            Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
                            geoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(geoIntent);
                            } catch (ActivityNotFoundException e2) {
                                Log.e(TAG, "No maps application");
                            }
                        }
                    }
                })
                .setNegativeButton(Localize.translate("app_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }
}
