/*
 * Turns one JSON object from an organizer feed into a typed OrganizerItem. parse reads the "type"
 * string, hands the object to the matching subclass parser, then copies an optional "title" onto
 * whatever that parser built. Any failure, from an unknown type to a thrown exception, ends in a
 * log line and a null return, so callers must null-check.
 */
package com.selrino.selrino.models.organizer;

import android.util.Log;

import com.selrino.selrino.enumerations.OrganizerItemType;

import org.json.JSONObject;

public abstract class OrganizerItem {
    private static final String TAG = OrganizerItem.class.getSimpleName();
    /**
     * Package-private so parse can set it after the subclass parser returns; starts empty so
     * getTitle gives "" when the JSON has no title.
     */
    String title = "";

    public String getTitle() {
        return this.title;
    }

    public static OrganizerItem parse(JSONObject json) {
        OrganizerItem organizerItem = null;
        try {
            // A missing "type" key makes getString throw, which the outer catch turns into null.
            OrganizerItemType type = OrganizerItemType.getFromString(json.getString("type"));
            if (type == null) {
                Log.e(TAG, "parse error: no type " + json);
                return null;
            }
            switch (type) {
                case parking:
                    organizerItem = OrganizerItemParking.parse(json);
                    break;
                case travel:
                    organizerItem = OrganizerItemTravel.parse(json);
                    break;
                // Both event types share one parser, so the resulting item does not record which
                // of the two it came from.
                case afterEvents:
                case beforeEvents:
                    organizerItem = OrganizerItemEvents.parse(json);
                    break;
                case weather:
                    organizerItem = OrganizerItemWeather.parse(json);
                    break;
                case review:
                    organizerItem = new OrganizerItemFeedback();
                    break;
                default:
            }
            if (organizerItem == null) {
                Log.e(TAG, "fail to init organizerItem");
                return null;
            }
            if (json.has("title")) {
                organizerItem.title = json.getString("title");
            }
            return organizerItem;
        } catch (Exception e) {
            Log.e(TAG, "Cannot parse JSON: " + json);
            Log.e(TAG, "exception", e);
            return null;
        }
    }
}
