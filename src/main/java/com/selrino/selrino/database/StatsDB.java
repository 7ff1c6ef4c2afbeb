/*
 * Records usage statistics in a local SQLite database and reads them back, with StatsHelper owning
 * the schema. Each createNewStat* method checks the id and fills a Stats object with a type and,
 * for the stats table, an element. addDefaultData then adds the referer, the last known location
 * and the current time, and saveStat or saveStatCampaign inserts the row into the stats or
 * campaign_stats table. getAllStats and getAllStatsCampaign read every row back through cursor
 * mappers that depend on column order. open() must run before the other methods, because they all
 * use the db field it sets.
 */
package com.selrino.selrino.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrino.selrino.models.Referer;
import com.selrino.selrino.utils.MyLocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StatsDB {
    // Database fields
    private SQLiteDatabase db;
    /**
     * Owns the database file and its schema; open() gets the writable connection from it.
     */
    private StatsHelper statsHelper;
    /**
     * Locale.US keeps the digits ASCII, so the moment value stays comparable as text. Its
     * second-level precision is part of both primary keys.
     */
    private SimpleDateFormat formatWithTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public StatsDB(Context context) {
        statsHelper = new StatsHelper(context);
    }

    /**
     * Must be called before any query, insert or clear, because db stays null until then.
     */
    public void open() {
        db = statsHelper.getWritableDatabase();
    }

    /**
     * Requires a prior open(), since db is only assigned there.
     */
    public void close() {
        db.close();
    }

    /************************************************
     * Retrieve data
     ************************************************/

    public ArrayList<Stats> getAllStats() {
        ArrayList<Stats> stats = new ArrayList<>();

        // cursorToStats reads columns by position, so this projection order must stay in step with
        // it. Adding a column here means shifting the indexes there.
        Cursor cursor = db.query(StatsHelper.TABLE, new String[]{StatsHelper.S_ID, StatsHelper.S_TYPE, StatsHelper.S_ELEMENT, StatsHelper.S_X, StatsHelper.S_Y, StatsHelper.S_MOMENT, StatsHelper.S_CITY_NAME, StatsHelper.S_COUNTRY_NAME, StatsHelper.S_ORIGIN, StatsHelper.S_LOCALE, StatsHelper.S_REFERER, StatsHelper.S_REFERER_ID}, null, null, null, null, null);

        // Skipping the loop on an empty result avoids calling moveToFirst on a cursor with no
        // rows. The result is then an empty list, not null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stats.add(cursorToStats(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return stats;
    }

    public ArrayList<Stats> getAllStatsCampaign() {
        ArrayList<Stats> stats = new ArrayList<>();

        // This table has no element column, so every index after the type is one lower than in
        // getAllStats. cursorToStatsCampaign relies on that order.
        Cursor cursor = db.query(StatsHelper.TABLE_CAMPAIGN, new String[]{StatsHelper.S_ID_CAMPAIGN, StatsHelper.S_TYPE, StatsHelper.S_X, StatsHelper.S_Y, StatsHelper.S_MOMENT, StatsHelper.S_CITY_NAME, StatsHelper.S_COUNTRY_NAME, StatsHelper.S_ORIGIN, StatsHelper.S_LOCALE, StatsHelper.S_REFERER, StatsHelper.S_REFERER_ID}, null, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stats.add(cursorToStatsCampaign(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return stats;
    }

    /************************************************
     * Add Data
     ************************************************/
    public void saveStat(Stats stat) {
        try {
            ContentValues values = new ContentValues();
            values.put(StatsHelper.S_ID, stat.getId());
            values.put(StatsHelper.S_TYPE, stat.getType());
            values.put(StatsHelper.S_ELEMENT, stat.getElement());
            values.put(StatsHelper.S_X, stat.getX());
            values.put(StatsHelper.S_Y, stat.getY());
            values.put(StatsHelper.S_MOMENT, stat.getMoment());
            values.put(StatsHelper.S_CITY_NAME, stat.getCityName());
            values.put(StatsHelper.S_COUNTRY_NAME, stat.getCountryName());
            values.put(StatsHelper.S_ORIGIN, stat.getOrigin());
            values.put(StatsHelper.S_LOCALE, stat.getLocale());
            values.put(StatsHelper.S_REFERER, stat.getRefererType());
            values.put(StatsHelper.S_REFERER_ID, stat.getRefererId());

            // CONFLICT_NONE applies SQLite's default abort behaviour, so a duplicate key throws
            // instead of replacing the row. The key is (id, moment, element, type). For example,
            // two identical "display"/"business" stats for id 42 within the same second collide,
            // and only the first is kept.
            db.insertWithOnConflict(StatsHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_NONE);
        } catch (SQLException e) {
            // Reached when SQLite rejects the row, most often for a duplicate key. The stat is
            // dropped after logging, and nothing is rethrown to the caller.
            Log.e("DBStats", "Error inserting " + stat.getId() + " (probable UNIQUE constraint failed)");
        } catch (Exception e) {
            Log.e("DBStats", "Error inserting " + stat.getId(), e);
        }
    }

    public void saveStatCampaign(Stats stat) {
        try {
            ContentValues values = new ContentValues();
            // campaign_stats is keyed only on (campaignId, moment). A "display" and a "view" for
            // the same campaign in the same second therefore collide, even though their types
            // differ.
            values.put(StatsHelper.S_ID_CAMPAIGN, stat.getId());
            values.put(StatsHelper.S_TYPE, stat.getType());
            values.put(StatsHelper.S_X, stat.getX());
            values.put(StatsHelper.S_Y, stat.getY());
            values.put(StatsHelper.S_MOMENT, stat.getMoment());
            values.put(StatsHelper.S_CITY_NAME, stat.getCityName());
            values.put(StatsHelper.S_COUNTRY_NAME, stat.getCountryName());
            values.put(StatsHelper.S_ORIGIN, stat.getOrigin());
            values.put(StatsHelper.S_LOCALE, stat.getLocale());
            values.put(StatsHelper.S_REFERER, stat.getRefererType());
            values.put(StatsHelper.S_REFERER_ID, stat.getRefererId());

            db.insertWithOnConflict(StatsHelper.TABLE_CAMPAIGN, null, values, SQLiteDatabase.CONFLICT_NONE);
        } catch (SQLException e) {
            Log.e("DBStats", "Error inserting " + stat.getId() + " (probable UNIQUE constraint failed)");
        } catch (Exception e) {
            Log.e("DBStats", "Error inserting " + stat.getId(), e);
        }
    }

    /**
     * Positions 0 to 11 match the projection in getAllStats.
     */
    private Stats cursorToStats(Cursor cursor) {
        Stats stats = new Stats();
        stats.setId(cursor.getString(0));
        stats.setType(cursor.getString(1));
        stats.setElement(cursor.getString(2));
        stats.setX(cursor.getString(3));
        stats.setY(cursor.getString(4));
        stats.setMoment(cursor.getString(5));
        stats.setCityName(cursor.getString(6));
        stats.setCountryName(cursor.getString(7));
        stats.setOrigin(cursor.getString(8));
        stats.setLocale(cursor.getString(9));
        stats.setRefererType(cursor.getString(10));
        stats.setRefererId(cursor.getString(11));
        return stats;
    }

    /**
     * Positions 0 to 10 match the campaign projection, which has no element column.
     */
    private Stats cursorToStatsCampaign(Cursor cursor) {
        Stats stats = new Stats();
        stats.setId(cursor.getString(0));
        stats.setType(cursor.getString(1));
        stats.setX(cursor.getString(2));
        stats.setY(cursor.getString(3));
        stats.setMoment(cursor.getString(4));
        stats.setCityName(cursor.getString(5));
        stats.setCountryName(cursor.getString(6));
        stats.setOrigin(cursor.getString(7));
        stats.setLocale(cursor.getString(8));
        stats.setRefererType(cursor.getString(9));
        stats.setRefererId(cursor.getString(10));
        return stats;
    }


    /************************************************
     * Delete Data
     ************************************************/

    public void clearAll() {
        // Deletes every row but keeps the table, so later inserts need no schema work.
        statsHelper.clearAll(db);
    }

    public void clearAllCampaign() {
        statsHelper.clearAllCampaign(db);
    }

    /************************************************
     * CREATE OBJECTS
     ************************************************/

    public void createNewStatStoryMedia(String id) {
        // A null id is logged and ignored. The literal text "null" and an empty id are dropped
        // silently, so nothing reaches the table.
        if (id == null) {
            Log.e("createNewStat", "id is null. Cannot record stat");
            return;
        }
        if (id.equals("null") || id.equals("")) {
            return;
        }

        // Set the stat
        Stats stat = new Stats();
        stat.setType("display");
        stat.setId(id);
        stat.setElement("story_media");

        // A Referer with a null type and an empty id stands for "no referer".
        addDefaultData(stat, new Referer(null,""));

        saveStat(stat);
    }

    public void createNewStatOpenReservation(String id) {
        if (id == null) {
            Log.e("createNewStat", "id is null. Cannot record stat");
            return;
        }
        if (id.equals("null") || id.equals("")) {
            return;
        }

        // Set the stat
        Stats stat = new Stats();
        stat.setId(id);
        // No element is set, so the element column stays null for reservation stats.
        stat.setType("reservation");

        addDefaultData(stat, new Referer(null,""));

        saveStat(stat);
    }

    public void createNewStatBusiness(String id, Referer referer) {
        if (id == null) {
            Log.e("createNewStat", "id is null. Cannot record stat");
            return;
        }
        if (id.equals("null") || id.equals("")) {
            return;
        }

        // Set the stat
        Stats stat = new Stats();
        stat.setType("display");
        stat.setId(id);
        stat.setElement("business");

        addDefaultData(stat, referer);

        saveStat(stat);
    }

    /**
     * When both isNews and isSponso are true, "sponso" wins because it is set last. When both are
     * false, the element stays null. A false isDisplay records a "view".
     */
    public void createNewStat(Context context, String id, boolean isDisplay, boolean isNews, boolean isSponso, Referer referer) {
        if (id == null) {
            Log.e("createNewStat", "id is null. Cannot record stat");
            return;
        }
        if (id.equals("null") || id.equals("")) {
            return;
        }

        // Set the stat
        Stats stat = new Stats();
        if (isDisplay) {
            stat.setType("display");
        } else {
            stat.setType("view");
        }
        stat.setId(id);
        if (isNews) {
            stat.setElement("news");
        }
        if (isSponso) {
            stat.setElement("sponso");
        }
        addDefaultData(stat, referer);

        saveStat(stat);
    }

    /**
     * Same id checks and display/view choice as createNewStat, but the row goes to campaign_stats
     * and has no element.
     */
    public void createNewStatCampaign(Context context, String id, boolean isDisplay, Referer referer) {
        if (id == null) {
            Log.e("createNewStatCampaign", "id is null. Cannot record stat");
            return;
        }
        if (id.equals("null") || id.equals("")) {
            return;
        }

        Stats stat = new Stats();
        if (isDisplay) {
            stat.setType("display");
        } else {
            stat.setType("view");
        }
        stat.setId(id);
        addDefaultData(stat, referer);

        saveStatCampaign(stat);
    }

    private void addDefaultData(Stats stat, Referer referer) {
        // A null referer is replaced by an empty one, so the setters and the log line below never
        // dereference null.
        if (referer == null) {
            referer = new Referer(null, "");
        }
        stat.setRefererType(referer.referer);
        stat.setRefererId(referer.refererId);

        // Set Location
        if(MyLocationManager.getUserLocation()!=null){
            // Coordinates and place names are stored as text. The "" + concatenation turns a null
            // locality or country name into the string "null". Without a known location these four
            // fields stay unset.
            stat.setX("" + MyLocationManager.getUserLocation().getLatitude());
            stat.setY("" + MyLocationManager.getUserLocation().getLongitude());
            stat.setCityName("" + MyLocationManager.getUserLocation().getLocality());
            stat.setCountryName("" + MyLocationManager.getUserLocation().getCountryName());
        }

        // Set Moment
        stat.setMoment(formatWithTime.format(new Date()));

        // Log
        Log.d("createNewStat", "record stat for " + stat.getElement() + " id:" + stat.getId() + " at " + stat.getMoment() + "  (" + stat.getType() + ") - " + referer.toString());
    }
}
