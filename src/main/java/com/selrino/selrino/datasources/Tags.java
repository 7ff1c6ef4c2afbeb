/*
 * Loads the list of Theme tags for the app language from a local JSON file backed by a raw
 * resource. When the helper reports the file as stale, it refreshes the file from the API. load
 * picks the file by language, where "en" and "nl" have their own files and anything else uses
 * French. It parses the local copy and then requests tags; a good response replaces data and is
 * written back. getAll loads on first use, and getAllIds and get look up themes in its result.
 */
package com.selrino.selrino.datasources;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.database.Theme;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JSONIOHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.WebConnect;

import java.util.ArrayList;

import jonathanfinerty.once.Once;

public class Tags {
    private static final String TAG = "Tags";

    private static Tags sharedInstance;

    /**
     * Null until load runs; load sets it to an empty list before parsing, so a failed parse leaves
     * it empty instead of null.
     */
    private ArrayList<Theme> data;
    private JSONIOHelper jsonIOHelper;

    private Tags() {
    }

    public static Tags getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Tags();
        }
        return sharedInstance;
    }

    /**
     * Each call builds a new helper, so calling load after a language change reads the other
     * language's file.
     */
    public void load() {

        String lang = Localize.getInstance().getLang();
        Context context = Application.getInstance().getApplicationContext();

        // Only exact "en" and "nl" select those files; null or any other value falls back to
        // French.
        if (lang != null && lang.equals("en")) {
            this.jsonIOHelper = new JSONIOHelper("tags_en.json", R.raw.tags_en, context);
        } else if (lang != null && lang.equals("nl")) {
            this.jsonIOHelper = new JSONIOHelper("tags_nl.json", R.raw.tags_nl, context);
        } else {
            this.jsonIOHelper = new JSONIOHelper("tags_fr.json", R.raw.tags_fr, context);
        }

        this.data = new ArrayList<>();

        this.parseJson(jsonIOHelper.readFromFile());

        // The local parse has already run, so data holds the file's tags even if the request fails
        // or returns nothing parseable.
        if (this.jsonIOHelper.shouldBeUpdated()) {
            String userToken = Application.getInstance().getAccount().getUserToken();
            new WebConnect(new WebConnectInterface() {

                @Override
                public void afterWebConnect(String type, String json) {
                    // The file is rewritten only when the response parses to a non-empty list;
                    // otherwise data keeps the local tags.
                    if (Tags.this.parseJson(json)) {
                        Tags.this.jsonIOHelper.writeToFile(new Gson().toJson(Tags.this.getData()));
                    }
                    Log.i(TAG, Tags.this.getData().size() + " elements loaded from " + Tags.this.jsonIOHelper.getFileName() + " (API)");
                }
            }).execute("tags",
                    ApiUtils.cryptKey(),
                    userToken,
                    Localize.getInstance().currentLocale());
        } else {
            Log.i(TAG, "Local file not expired (API not required: " + Once.lastDone(this.jsonIOHelper.getOnceKey()) + ")");
        }
    }

    /**
     * Returns true only for a non-null, non-empty list, which then replaces data; an empty list,
     * null or an exception leaves data unchanged.
     */
    private boolean parseJson(String json) {

        boolean isParsedJsonNull = true;
        try {
            ArrayList<Theme> parsedJson = new Gson().fromJson(json, new TypeToken<ArrayList<Theme>>() {
            }.getType());
            if (parsedJson != null && !parsedJson.isEmpty()) {
                this.data = parsedJson;
                isParsedJsonNull = false;
            } else {
                Log.e(TAG, "parsedJson is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot parse JSON");
            Log.e(TAG, "exception", e);
        }
        return !isParsedJsonNull;
    }

    private ArrayList<Theme> getData() {
        return data;
    }

    /**
     * Calls load only while it has never run; after that it returns the current list without
     * reloading.
     */
    public ArrayList<Theme> getAll() {
        if (this.jsonIOHelper == null || this.data == null) {
            this.load();
        }
        return this.getData();
    }

    public ArrayList<String> getAllIds() {
        ArrayList<String> themeIds = new ArrayList<>();
        ArrayList<Theme> themes = this.getAll();

        for (Theme theme : themes) {
            themeIds.add(theme.getId());
        }
        return themeIds;
    }

    /**
     * Scans the themes in order and returns the first whose id matches, or null if none does; id
     * must be non-null because equals is called on it.
     */
    public Theme get(String id) {
        ArrayList<Theme> themes = this.getAll();

        for (Theme theme : themes) {
            if (id.equals(theme.getId())) {
                return theme;
            }
        }
        return null;
    }

}
