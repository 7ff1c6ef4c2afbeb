/*
 * Builds a weather organizer item from the "element" sub-object using JsonParser.getWeatherObject.
 */
package com.selrino.selrino.models.organizer;

import android.util.Log;

import com.selrino.selrino.basic.Weather;
import com.selrino.selrino.utils.JsonParser;

import org.json.JSONObject;

public class OrganizerItemWeather extends OrganizerItem {
    private static final String TAG = OrganizerItemWeather.class.getSimpleName();

    Weather weather;

    public OrganizerItemWeather(Weather _element) {
        weather = _element;
    }

    public static OrganizerItemWeather parse(JSONObject json) {
        // A missing "element" key makes getJSONObject throw; the catch leaves this null, so parse
        // returns null instead of an item without weather.
        Weather _element = null;
        try {
            _element = JsonParser.getWeatherObject(json.getJSONObject("element"));
        } catch (Exception e) {
            Log.e(TAG, "error paring element", e);
        }
        if (_element == null) {
            return null;
        }
        return new OrganizerItemWeather(_element);
    }

    public Weather getWeather() {
        return this.weather;
    }
}
