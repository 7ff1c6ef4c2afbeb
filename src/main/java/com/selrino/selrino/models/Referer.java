/*
 * Records where a navigation came from, as a RefererType plus an optional id, and round-trips
 * through JSON with Gson. When no type is given, the constructor falls back on MainActivity's
 * active tab: SEARCH when that tab is the search tab, otherwise DISCOVER.
 */
package com.selrino.selrino.models;

import android.util.Log;

import com.google.gson.Gson;
import com.selrino.selrino.MainActivity;
import com.selrino.selrino.enumerations.RefererType;
import com.selrino.selrino.enumerations.TabType;

public class Referer {

    /**
     * Static, so Gson skips it and only referer and refererId appear in the JSON.
     */
    private static String TAG = Referer.class.getSimpleName();

    public RefererType referer;
    public String refererId = "";

    /**
     * A null refererId keeps the empty-string default, so after construction refererId is never
     * null.
     */
    public Referer(RefererType referer, String refererId) {
        if (referer==null)
            if (MainActivity.currentActiveTab== TabType.SEARCH)
                this.referer=RefererType.SEARCH;
            else this.referer=RefererType.DISCOVER;
        else this.referer=referer;
        if (refererId!=null)
        this.refererId = refererId;
    }

    public RefererType getReferer() {
        return referer;
    }

    public void setReferer(RefererType referer) {
        this.referer = referer;
    }

    public String getRefererId() {
        return refererId;
    }

    public void setRefererId(String refererId) {
        this.refererId = refererId;
    }

    @Override
    public String toString() {
        return "Referer{" +
                "referer=" + referer +
                ", refererId='" + refererId + '\'' +
                '}';
    }

    public String toJson() {
        Gson gson = new Gson();
        String jsonString = gson.toJson(this);
        Log.i(TAG, "toJson = " + jsonString);
        return jsonString;
    }

    /**
     * Gson creates the instance without this constructor, so the tab fallback doesn't apply. Field
     * defaults aren't applied either, so missing fields stay null.
     */
    public static Referer fromJson(String jsonString) {
        Gson gson = new Gson();
        Referer res = gson.fromJson(jsonString, Referer.class);
        Log.i(TAG, "fromJson = " + res);
        return res;
    }
}
