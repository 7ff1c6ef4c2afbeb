/*
 * Parses the "elements" array of a parking organizer object into Parking entries, keeping the item
 * only when at least one entry parses.
 */
package com.selrino.selrino.models.organizer;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizerItemParking extends OrganizerItem {
    private static final String TAG = OrganizerItemParking.class.getSimpleName();

    ArrayList<Parking> elements;

    public OrganizerItemParking(ArrayList<Parking> _elements) {
        elements = _elements;
    }

    /**
     * Returns null when "elements" is missing, is empty, or every entry fails Parking.parse.
     */
    public static OrganizerItemParking parse(JSONObject json) {
        JSONArray elementsJson;
        try {
            elementsJson = json.getJSONArray("elements");
        } catch (Exception e) {
            Log.e(TAG, "parse error: no elements " + json);
            return null;
        }
        if (elementsJson == null || elementsJson.length() == 0) {
            Log.e(TAG, "parse error: elements isEmpty " + json);
            return null;
        }
        ArrayList<Parking> elements = new ArrayList<>();
        for (int i = 0; i < elementsJson.length(); i++) {
            // Each entry is tried on its own, so a malformed one is skipped silently: of three
            // entries where one lacks "status", two are kept.
            try {
                JSONObject e = elementsJson.getJSONObject(i);
                Parking element = Parking.parse(e);
                if (element != null) {
                    elements.add(element);
                }
            } catch (Exception e2) {
            }
        }
        // Entries can all be dropped even though the array was non-empty, so the count is checked
        // again here.
        if (elements.isEmpty()) {
            return null;
        }
        return new OrganizerItemParking(elements);
    }

    public ArrayList<Parking> getElements() {
        return elements;
    }
}
