/*
 * Holds one parking entry: a name, a status, a distance string and x/y coordinates. Parking.parse
 * builds it from JSON. getDistance turns either the server distance or one computed from
 * MyLocationManager.currentUserLocation into a localized label.
 */
package com.selrino.selrino.models.organizer;

import android.location.Location;
import android.util.Log;

import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.MyLocationManager;

import org.json.JSONObject;

public class Parking {

    String name;

    String status;

    String distance;

    /**
     * Used as the latitude when getDistance computes a distance itself.
     */
    Double x;

    /**
     * Used as the longitude when getDistance computes a distance itself.
     */
    Double y;

    public Parking(String _name, String _status, String _distance, Double _x, Double _y) {
        name = _name;
        status = _status;
        distance = _distance;
        x = _x;
        y = _y;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public String getDistance() {

        // -1 means unknown; it stays -1 when distance is null or not numeric, which sends control
        // to the location fallback below.
        double _distance = -1;

        if (distance != null) {
            try {
                _distance = Double.parseDouble(distance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // No distance from the server: compute it from the user's current location
        if (_distance == -1 && MyLocationManager.currentUserLocation != null) {
            Location parkingLocation = new Location(name);
            parkingLocation.setLatitude(x);
            parkingLocation.setLongitude(y);
            // distanceTo gives metres; dividing by 1000 puts the value in kilometres, the same
            // unit as the server value.
            _distance = MyLocationManager.currentUserLocation.distanceTo(parkingLocation) / 1000.0F;
        }
        // Distance still unknown: no label
        if (_distance == -1) {
            return "";
        }
        // Under one kilometre the label uses whole metres, truncated, so 0.3567 becomes 356 m.
        // Otherwise it uses one decimal, so 2.345 shows as 2.3 km, with the decimal separator
        // taken from the default locale.
        if (_distance < 1) {
            _distance = _distance * 1000;
            return Localize.translate("app_at").toUpperCase() + " " + (int) _distance + " m";
        } else
            return Localize.translate("app_at").toUpperCase() + " " + String.format("%.1f", _distance) + " km";
    }

    public static Parking parse(JSONObject json) {

        try {
            // All five keys must be present or the entry is rejected; getDouble throws on a
            // non-numeric x or y, and the catch turns that into null.
            if (json.has("name") && json.has("status") && json.has("x") && json.has("y") && json.has("distance"))
            {
                String _name = json.getString("name");
                String _status = json.getString("status");
                String _distance = json.getString("distance");
                Double _x = json.getDouble("x");
                Double _y = json.getDouble("y");
                return new Parking(_name, _status, _distance, _x, _y);
            }
        }
        catch (Exception e)
        {
            Log.e("[Parking]", "parse error json " + json);
        }
        return null;
    }
}
