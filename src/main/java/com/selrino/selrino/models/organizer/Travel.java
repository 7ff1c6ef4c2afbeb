/*
 * Holds one travel option: a distance in kilometres, a transport mode and a duration in seconds.
 * Travel.parse builds it from JSON, and the getters format these values for display.
 */
package com.selrino.selrino.models.organizer;

import android.util.Log;

import com.selrino.selrino.R;
import com.selrino.selrino.utils.Localize;

import org.json.JSONObject;

public class Travel {

    Double distance;

    String transport;

    Integer time;

    public Travel(Double _distance, String _transport, Integer _time) {
        distance = _distance;
        transport = _transport;
        time = _time;
    }

    /**
     * Below 1 the value is shown in truncated metres with no space before the unit, so 0.5 gives
     * "500m", while 3.0 gives "3.0 km".
     */
    public String getDistance() {
        double _distance = distance;
        if (_distance < 1) {
            _distance = _distance * 1000;
            return Localize.translate("app_at") + " " + (int) _distance + "m";
        } else
            return Localize.translate("app_at") + " " + String.format("%.1f", _distance) + " km";
    }

    /**
     * Matching is exact and case-sensitive; any other transport value yields 0, which is not a
     * drawable id.
     */
    public int getImageResourceId() {
        if (transport.equals("walk")) {
            return R.drawable.walk;
        } else if (transport.equals("cycle")) {
            return R.drawable.scooter;
        } else if (transport.equals("car")) {
            return R.drawable.car;
        }
        return 0;
    }

    /**
     * Builds an "Xh Ym Zs" label in which each unit appears only when it is non-zero. Minutes are
     * still kept once hours are shown, and seconds appear when nothing else did. For example, 3725
     * gives "1h 2m 5s", 3600 gives "1h 0m", 120 gives "2m" and 0 gives "0s".
     */
    public String getTime() {


        int hours = time / 3600;
        int minutes = (time % 3600) / 60;
        int seconds = time % 60;

        String label = "";

        if (hours > 0)
            label = hours + "h";

        if (minutes > 0 || !label.isEmpty())
        {
            if (!label.isEmpty())
                label += " ";
            label += minutes + "m";
        }

        if (seconds > 0 || label.isEmpty())
        {
            if (!label.isEmpty())
                label += " ";
            label += seconds + "s";
        }
        return label;


    }

    public static Travel parse(JSONObject json) {

        try {
            // Requires all three keys; getDouble or getInt throws on a non-numeric value, and the
            // catch turns that into null.
            if (json.has("distance") && json.has("transport") && json.has("time"))
            {
                Double _distance = json.getDouble("distance");
                String _transport = json.getString("transport");
                Integer _time = json.getInt("time");
                return new Travel(_distance, _transport, _time);
            }
        }
        catch (Exception e)
        {
            Log.e("[Travel]", "parse error json " + json);
        }
        return null;
    }
}
