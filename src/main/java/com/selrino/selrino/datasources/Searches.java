/*
 * Holds search state: the static current Search, a history persisted in searches.json, and a last
 * search stored in SharedPreferences for restoring the location. addCurrentSearchToHistory
 * replaces any entry with the same id and stamps the time, then save trims the history before
 * writing. saveLastSearch stores a snapshot of current, and loadLastLocation reads it back and,
 * when Once allows, copies its location into current and passes it to MyLocationManager.
 * loadSearch swaps current for a copy under a new id. current and the flags are static and shared
 * by all instances, and every constructor resets current.
 */
package com.selrino.selrino.datasources;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrino.selrino.enumerations.GPSState;
import com.selrino.selrino.models.Search;
import com.selrino.selrino.utils.JSONIOHelper;
import com.selrino.selrino.utils.MyLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

/**
 * Contains all search information:
 * - current &Search;
 * - history &Search;
 */
public class Searches extends JSONIOHelper {

    public static final String kLastSearch = "LAST_SEARCH_KEY";
    public static final String kLastLocationDate = "LAST_LOCATION_DATE_KEY";
    /**
     * Counted in hours; loadLastLocation uses it as the time window for Once.
     */
    public static final int kLastLocationDelay = 24;
    private static final String kSharedPreferences = "SEARCH_SHARED_PREFERENCES";

    private final String TAG = "Searches";
    /**
     * Set by loadSearch to true when the loaded coordinates differ from those of current.
     */
    public static boolean locationChangeNeedReloadAll;
    public static boolean hasChangeFilters = false;
    public Search lastSearch;
    public ArrayList<Search> history = new ArrayList<>();
    /**
     * Shared by every instance; the constructor replaces it with a fresh Search.
     */
    public static Search current = new Search();
    public static ArrayList<Search> suggestedCities = null;

    public Searches(Context context) {
        super("searches.json", context);

        // Resets current on every construction, so any search in progress is discarded.
        Searches.current = new Search();
        this.parseJson(this.readFromFile());
        Log.i(TAG, this.history.size() + " history loaded");
    }

    /**
     * Replaces history only when the JSON parses to a non-null list; on failure it logs and keeps
     * the existing list.
     */
    public void parseJson(String json) {
        try {
            ArrayList<Search> parsedJson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().fromJson(json, new TypeToken<ArrayList<Search>>() {
            }.getType());
            if (parsedJson != null) {
                this.history = parsedJson;
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot parse JSON Searches");
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Keeps at most 20 entries: the 10 newest favourites and the 10 newest non-favourites, then
     * writes them newest first. Example: 12 favourites and 3 others leave 10 favourites and 3
     * others, 13 entries in all.
     */
    public void save() {
        ArrayList<Search> favorites = new ArrayList<>();
        ArrayList<Search> favorites_crop = new ArrayList<>();
        ArrayList<Search> nonFavorites_crop = new ArrayList<>();
        ArrayList<Search> nonFavorites = new ArrayList<>();

        for (Search search : this.history) {

            if (search.isFavorite) {
                favorites.add(search);
            }
        }

        Collections.sort(favorites, new Comparator<Search>() {
            @Override
            public int compare(Search o1, Search o2) {
                // The arguments are swapped, which gives descending order by date.
                return o2.date.compareTo(o1.date);
            }
        });

        for (int i = 0; i < Math.min(favorites.size(), 10); i++) {
            favorites_crop.add(favorites.get(i));
        }
        favorites.clear();

        for (Search search : this.history) {
            if (!search.isFavorite) {
                nonFavorites.add(search);
            }
        }

        Collections.sort(nonFavorites, new Comparator<Search>() {
            @Override
            public int compare(Search o1, Search o2) {
                return o2.date.compareTo(o1.date);
            }
        });

        for (int i = 0; i < Math.min(nonFavorites.size(), 10); i++) {
            nonFavorites_crop.add(nonFavorites.get(i));
        }
        nonFavorites.clear();

        this.history.clear();
        this.history.addAll(favorites_crop);
        this.history.addAll(nonFavorites_crop);

        // The final sort mixes favourites and others by date alone.
        Collections.sort(this.history, new Comparator<Search>() {
            @Override
            public int compare(Search o1, Search o2) {
                return o2.date.compareTo(o1.date);
            }
        });

        String json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().toJson(this.history);
        this.writeToFile(json);
    }

    /**
     * lastSearch becomes a new Search built from current's fields, so later assignments to
     * current's fields do not change it. The JSON written to preferences is current itself.
     */
    public void saveLastSearch() {
        Log.i(TAG, "saveLastSearch current=" + Searches.current);
        if (Searches.current != null) {
            this.lastSearch = new Search(
                    Searches.current.id,
                    Searches.current.x,
                    Searches.current.y,
                    Searches.current.cityName,
                    Searches.current.countryName,
                    Searches.current.countryIso,
                    Searches.current.addressGoogle,
                    Searches.current.when,
                    Searches.current.moment,
                    Searches.current.startDate,
                    Searches.current.endDate,
                    Searches.current.area,
                    Searches.current.searchBarArea,
                    Searches.current.category,
                    Searches.current.tagIds,
                    Searches.current.gps,
                    Searches.current.isFavorite,
                    Searches.current.date,
                    Searches.current.query
            );

            String json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().toJson(Searches.current);
            SharedPreferences.Editor editor = this.context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE).edit();
            editor.putString(kLastSearch, json);
            // apply queues the preferences write in the background instead of blocking the caller.
            editor.apply();
        }
    }

    /**
     * Any entry with the same id is removed first and its favourite flag is carried over, so
     * re-adding does not duplicate and keeps the mark. The new date makes the entry sort first.
     */
    public void addCurrentSearchToHistory() {
        Search removedSearch = this.removeSearch(Searches.current.id);
        if (removedSearch != null) {
            Searches.current.isFavorite = removedSearch.isFavorite;
        }
        Searches.current.date = new Date();
        // Adds the current object itself, so later field changes to current also show in history
        // until loadSearch replaces current.
        this.history.add(Searches.current);

        this.save();
    }

    /**
     * Removes every entry with that id and returns the last one removed, or null if none matched.
     */
    public Search removeSearch(String searchIdStr) {
        Search searchToRemove = null;
        Iterator<Search> it = this.history.iterator();
        while (it.hasNext()) {
            Search search = it.next();
            if (search.id.equals(searchIdStr)) {
                it.remove();
                searchToRemove = search;
            }
        }
        return searchToRemove;
    }

    public void loadSearch(Search search) {
        String newId = UUID.randomUUID().toString();
        // Compares x and y with equals; a difference in either one, such as the same x with a
        // different y, sets the reload flag.
        Searches.locationChangeNeedReloadAll = !Searches.current.x.equals(search.x) || !Searches.current.y.equals(search.y);
        // The copy gets a new random id, GPS state MANUAL and favourite false, and keeps the
        // source's other fields.
        Searches.current = new Search(newId, search.x, search.y, search.cityName, search.countryName, search.countryIso, search.addressGoogle, search.when, search.moment, search.startDate, search.endDate, search.area, search.searchBarArea, search.category, search.tagIds, GPSState.MANUAL, false, search.date, search.query);
        MyLocationManager.loadSearch(Searches.current);
    }

    public void loadLastLocation() {
        Log.i(TAG, "loadLastLocation");
        SharedPreferences settings = this.context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        // Null when saveLastSearch has never stored anything.
        String lastSearchJson = settings.getString(kLastSearch, null);

        if (lastSearchJson != null) {
            try {
                Search parsedJson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().fromJson(lastSearchJson, new TypeToken<Search>() {
                }.getType());
                if (parsedJson != null) {
                    this.lastSearch = parsedJson;
                }
            } catch (Exception e) {
                Log.e(TAG, "Cannot parse JSON lastSearch");
                Log.e(TAG, "exception", e);
            }
        }

        // Restores only location fields, and only when Once reports kLastLocationDate as done
        // within the last kLastLocationDelay hours; current's dates, category and query are left
        // unchanged.
        if (this.lastSearch != null && Once.beenDone(TimeUnit.HOURS, (long) kLastLocationDelay, kLastLocationDate)) {
            Searches.current.x = this.lastSearch.x;
            Searches.current.y = this.lastSearch.y;
            Searches.current.cityName = this.lastSearch.cityName;
            Searches.current.countryIso = this.lastSearch.countryIso;
            Searches.current.addressGoogle = this.lastSearch.addressGoogle;
            Searches.current.countryName = this.lastSearch.countryName;
            Searches.current.gps = this.lastSearch.gps;

            MyLocationManager.loadSearch(Searches.current);
            Log.i(TAG, "loadLastLocation OK : " + MyLocationManager.getUserLocation());
        } else {
            Log.e(TAG, "loadLastLocation NOT OK : " + this.lastSearch + "; once=" + Once.lastDone(kLastLocationDate));
        }
    }
}
