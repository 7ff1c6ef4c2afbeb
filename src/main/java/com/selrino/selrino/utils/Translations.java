/*
 * Builds a key-to-text translation map for one language, first from a local JSON file and then,
 * when the helper reports the local copy as due, from the web API in the background. API results
 * are merged over the local entries and the merged map is written back to the file.
 */
package com.selrino.selrino.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.intefaces.WebConnectInterface;

import java.util.HashMap;
import java.util.Map;

import jonathanfinerty.once.Once;

public class Translations {

    private static final String TAG = "Translations";

    private HashMap<String, String> data;
    private JSONIOHelper jsonIOHelper;

    public Translations(String lang, Context context) {
        // Only "en" and "nl" pick their own files; null or any other value falls back to the
        // French file.
        if (lang != null && lang.equals("en")) {
            jsonIOHelper = new JSONIOHelper("translations_en.json", R.raw.translations_en, context);
        } else if (lang != null && lang.equals("nl")) {
            jsonIOHelper = new JSONIOHelper("translations_nl.json", R.raw.translations_nl, context);
        } else {
            jsonIOHelper = new JSONIOHelper("translations_fr.json", R.raw.translations_fr, context);
        }

        // The map must exist before parseJson runs, because update writes into it.
        data = new HashMap<String, String>();

        // The local read happens before the constructor returns, so data is already filled when
        // the API reply arrives later.
        parseJson(jsonIOHelper.readFromFile());

        Log.i(TAG, data.size() + " translations loaded (Local)");

        if (jsonIOHelper.shouldBeUpdated()) {
            String token = Application.getInstance().getAccount().getUserToken();
            new WebConnect(new WebConnectInterface() {
                @Override
                public void afterWebConnect(String type, String json) {
                    if (parseJson(json)){
                        // The file is rewritten only when parsing succeeded, and it stores the
                        // whole merged map rather than just the API reply.
                        jsonIOHelper.writeToFile(new Gson().toJson(getData()));
                    }
                    Log.i(TAG, getData().size() + " translations loaded (API)");
                }
            }).execute("translations", ApiUtils.cryptKey(), token, Localize.getInstance().currentLocale());
        } else {
            Log.i(TAG, "Local file not expired (API not required: " + Once.lastDone(jsonIOHelper.getOnceKey()) + ")");
        }
    }

    public boolean parseJson(String json) {

        try {
            HashMap<String, String> translations = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());

            // A null result counts as success: data stays unchanged and true is returned.
            if (translations != null) {
                update(translations);
            }

            return true;
        } catch (Exception e) {

            Log.e(TAG, "Cannot parse JSON translation");
            Log.e(TAG, "exception", e);

            return false;
        }
    }

    /**
     * Existing keys are overwritten and absent keys kept. Example: {a:1,b:2} merged with {b:3}
     * becomes {a:1,b:3}.
     */
    private void update(HashMap<String, String> translations) {
        for(Map.Entry<String, String> entry : translations.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the live map itself, so callers see later updates from the API reply.
     */
    public Map<String, String> getData() {
        return data;
    }
}
