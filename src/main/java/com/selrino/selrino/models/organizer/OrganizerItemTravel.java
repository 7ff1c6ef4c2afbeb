/*
 * Parses the "elements" array of a travel organizer object into Travel entries, keeping the item
 * only when at least one entry parses.
 */
package com.selrino.selrino.models.organizer;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizerItemTravel extends OrganizerItem {
    private static final String TAG = OrganizerItemTravel.class.getSimpleName();

    ArrayList<Travel> elements;

    public OrganizerItemTravel(ArrayList<Travel> _elements) {
        elements = _elements;
    }

    /**
     * Returns null when "elements" is missing, is empty, or every entry fails Travel.parse.
     */
    public static OrganizerItemTravel parse(JSONObject json) {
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
        ArrayList<Travel> elements = new ArrayList<>();
        for (int i = 0; i < elementsJson.length(); i++) {
            // Each entry is tried on its own: an entry without "time" returns null from
            // Travel.parse and is skipped, while the others are kept.
            try {
                JSONObject e = elementsJson.getJSONObject(i);
                Travel element = Travel.parse(e);
                if (element != null) {
                    elements.add(element);
                }
            } catch (Exception ignored) {
            }
        }
        // Entries can all be dropped even though the array was non-empty, so the count is checked
        // again here.
        if (elements.isEmpty()) {
            return null;
        }
        return new OrganizerItemTravel(elements);
    }

    public ArrayList<Travel> getElements() {
        return this.elements;
    }
}
