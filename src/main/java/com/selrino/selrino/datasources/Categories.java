/*
 * Provides the category list through a lazily created shared instance. load picks an English,
 * Dutch or French JSON file by current language and parses the local copy. When that copy is due
 * for refresh it also fetches categories from the API, and on a non-empty result it replaces the
 * in-memory list and rewrites the file. getAll and get load on first use.
 */
package com.selrino.selrino.datasources;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.database.Category;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JSONIOHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.WebConnect;

import java.util.ArrayList;
import java.util.Locale;

import jonathanfinerty.once.Once;

public class Categories {

    private static Categories sharedInstance;
    private static final String TAG = "Categories";

    private ArrayList<Category> data;
    /**
     * Bound to the file for the language chosen in the last load().
     */
    private JSONIOHelper jsonIOHelper;


    private Categories() {
    }

    public static Categories getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Categories();
        }
        return sharedInstance;
    }

    /**
     * Any language other than English or Dutch, including a null one, falls back to the French
     * file and its bundled resource.
     */
    public void load() {
        String lang = Localize.getInstance().getLang();
        Context context = Application.getInstance().getApplicationContext();

        if (lang != null && lang.equals(Locale.ENGLISH.toString())) {
            jsonIOHelper = new JSONIOHelper("categories" + "_" + "en" + ".json", R.raw.categories_en, context);
        } else if (lang != null && lang.equals(new Locale("nl").toString())) {
            jsonIOHelper = new JSONIOHelper("categories" + "_" + "nl" + ".json", R.raw.categories_nl, context);
        }else {
            jsonIOHelper = new JSONIOHelper("categories" + "_" + "fr" + ".json", R.raw.categories_fr, context);
        }

        // Reset to empty before parsing, so a failed parse leaves an empty list instead of null or
        // the previous language's data.
        data = new ArrayList<>();

        parseJson(jsonIOHelper.readFromFile());
        Log.i(TAG, data.size() + " elements loaded from " + jsonIOHelper.getFileName() + " (Local)");

        // When an update is due, the local data is returned at once and the API response replaces
        // it later in the callback.
        if (jsonIOHelper.shouldBeUpdated()) {
            String userToken = Application.getInstance().getAccount().getUserToken();

            WebConnect webConnect = new WebConnect(new WebConnectInterface() {
                @Override
                public void afterWebConnect(String method, String returnStr) {
                    // The file is rewritten only when the response parsed into a non-empty list,
                    // so a failed or empty response keeps the last good copy on disk.
                    if (parseJson(returnStr)) {
                        jsonIOHelper.writeToFile(new Gson().toJson(getData()));
                    }
                    Log.i(TAG, getData().size() + " categories loaded (API)");
                }
            });
            webConnect.execute("categories", ApiUtils.cryptKey(), userToken, Localize.getInstance().currentLocale());
        } else {
            Log.i(TAG, "Local file not expired (API not required: " + Once.lastDone(jsonIOHelper.getOnceKey()) + ")");
        }
    }

    /**
     * Returns false and keeps the current data when the JSON is malformed, null or an empty array.
     * Data is replaced only by a non-empty list.
     */
    private boolean parseJson(String stringJson) {
        try {
            ArrayList<Category> parsedJson = new Gson().fromJson(stringJson, new TypeToken<ArrayList<Category>>() {}.getType());

            if (parsedJson != null && !parsedJson.isEmpty()) {
                data = parsedJson;
            } else {
                Log.e(TAG, "parsedJson is null");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot parse JSON");

            Log.e(TAG, "exception", e);
            return false;
        }
        return true;
    }

    private ArrayList<Category> getData() {
        return data;
    }

    /**
     * Loads when no load has happened yet. After that it returns the data as it stands, even if an
     * API refresh is still pending.
     */
    public ArrayList<Category> getAll() {
        if (jsonIOHelper == null || data == null) {
            load();
        }
        return getData();
    }

    /**
     * Linear scan that returns the first category with a matching id, or null when none matches.
     * The id must not be null, since equals is called on it.
     */
    public Category get(String id) {
        for (Category categorie : getAll()) {
            if (id.equals(categorie.getId())) {
                return categorie;
            }
        }
        return null;
    }
}
