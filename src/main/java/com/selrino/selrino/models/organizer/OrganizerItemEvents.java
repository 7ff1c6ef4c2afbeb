/*
 * Wraps the Mirette entries that JsonParser.getSlider extracts from an events organizer object;
 * OrganizerItem.parse uses it for both before- and after-event types.
 */
package com.selrino.selrino.models.organizer;

import android.util.Log;

import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrganizerItemEvents extends OrganizerItem {
    private static final String TAG = OrganizerItemEvents.class.getSimpleName();

    ArrayList<Mirette> elements;

    public ArrayList<Mirette> getElements() {
        return this.elements;
    }

    OrganizerItemEvents(ArrayList<Mirette> _elements) {
        elements = _elements;
    }

    public static OrganizerItemEvents parse(JSONObject json) {
        // Starts as an empty list so an exception from getSlider falls through to the empty check
        // below and yields null.
        ArrayList<Mirette> _elements = new ArrayList<>();
        try {
            _elements = JsonParser.getSlider(json);
        } catch (Exception e) {
            Log.e(TAG, "error paring elements", e);
        }
        if (_elements.isEmpty()) {
            return null;
        }

        return new OrganizerItemEvents(_elements);
    }
}
