/*
 * Keeps a list of CallStat records in memory, mirrored to a statsManager.json file. The
 * constructor loads the file into the list, and add and clearAll rewrite the whole file after each
 * change. send posts the current list to the API through WebConnect without changing it. Dates go
 * through the same Gson date pattern on read and write.
 */
package com.selrino.selrino.datasources;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrino.selrino.Application;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.models.CallStat;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JSONIOHelper;
import com.selrino.selrino.utils.WebConnect;

import java.util.ArrayList;

public class CallStatsManager extends JSONIOHelper {

    private final String TAG = "CallStatsManager";
    public ArrayList<CallStat> list = new ArrayList<>();

    /**
     * The list is ready to use as soon as construction ends. When the file is empty or cannot be
     * parsed, it stays an empty list.
     */
    public CallStatsManager(Context context) {
        super("statsManager.json", context);

        parseJson(readFromFile());
    }

    /**
     * A null result, such as from empty input, or a parse error keeps the existing list rather
     * than replacing it with null.
     */
    private void parseJson(String stringJson) {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Must match the pattern in save(), or dates written earlier will not read back.
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Gson gson = gsonBuilder.create();
            ArrayList<CallStat> parsedJson = gson.fromJson(stringJson, new TypeToken<ArrayList<CallStat>>() {
            }.getType());
            if (parsedJson != null) {
                list = parsedJson;
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot parse JSON CallStatsManager");

            Log.e(TAG, "exception", e);
        }
    }

    private void save() {
        Log.i(TAG, list.size() + " call stats saved");

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Gson gson = gsonBuilder.create();
        writeToFile(gson.toJson(list));
    }

    /**
     * Each call serialises and writes the entire list, so the cost grows with the number of stored
     * stats.
     */
    public void add(CallStat stat) {
        list.add(stat);

        save();
    }

    /**
     * Does nothing when the list is empty. The list object itself is handed to WebConnect, and
     * this method does not clear it; clearAll empties it and rewrites the file.
     */
    public void send(WebConnectInterface webConnectInterface) {
        if (list.size() > 0) {
            Log.d("sendStats", "Sending " + list.size() + " call stats");

            // Create webConnect and send it
            WebConnect webConnect = new WebConnect(webConnectInterface);
            webConnect.statsCall = list;
            // The locale argument is fixed to "fr_FR" here, unlike the current-locale value
            // Categories sends.
            webConnect.execute("sendStatsCall", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR");
        }
    }

    public void clearAll() {
        list.clear();

        save();
    }
}
