/*
 * Defines the stats.db SQLite schema: a stats table and a campaign_stats table whose columns are
 * all TEXT. It creates both tables on first open and replaces them on any version change. It also
 * offers whole-table deletes that StatsDB calls with its open connection. The column-name
 * constants are shared with StatsDB, which uses them for queries and inserts.
 */
package com.selrino.selrino.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatsHelper extends SQLiteOpenHelper {
    // Database & Table
    private static final String DATABASE_NAME = "stats.db";
    /**
     * Raising this value makes onUpgrade run on existing installs, which drops both tables and
     * every stored stat.
     */
    private static final int DATABASE_VERSION = 5;
    public static final String TABLE = "stats";
    public static final String TABLE_CAMPAIGN = "campaign_stats";


    // Fields
    public static final String S_ID = "id";
    /**
     * The campaign table uses this column in place of id for the same value that Stats.getId()
     * returns.
     */
    public static final String S_ID_CAMPAIGN = "campaignId";
    public static final String S_TYPE = "type";
    public static final String S_ELEMENT = "element";
    public static final String S_X = "x";
    public static final String S_Y = "y";
    public static final String S_MOMENT = "moment";
    public static final String S_CITY_NAME = "cityName";
    public static final String S_COUNTRY_NAME = "countryName";
    public static final String S_ORIGIN = "origin";
    public static final String S_LOCALE = "locale";
    public static final String S_REFERER = "referer";
    public static final String S_REFERER_ID = "refererId";


    // Queries
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS `" + TABLE + "` ( " +
            "`" + S_ID + "` TEXT, " +
            "`" + S_TYPE + "` TEXT, " +
            "`" + S_ELEMENT + "` TEXT, " +
            "`" + S_X + "` TEXT, " +
            "`" + S_Y + "` TEXT, " +
            "`" + S_MOMENT + "` TEXT, " +
            "`" + S_CITY_NAME + "` TEXT, " +
            "`" + S_COUNTRY_NAME + "` TEXT, " +
            "`" + S_ORIGIN + "` TEXT, " +
            "`" + S_LOCALE + "` TEXT," +

            "`" + S_REFERER + "` TEXT," +
            "`" + S_REFERER_ID + "` TEXT," +
            "PRIMARY KEY(`" + S_ID + "`,`" + S_MOMENT + "`,`" + S_ELEMENT + "`,`" + S_TYPE + "`)" +
            ")";

    /**
     * The primary key leaves out type, so for a given campaign only one row per second can exist.
     */
    private static final String CREATE_CAMPAIGN = "CREATE TABLE IF NOT EXISTS `" + TABLE_CAMPAIGN + "` ( " +
            "`" + S_ID_CAMPAIGN + "` TEXT, " +
            "`" + S_TYPE + "` TEXT, " +
            "`" + S_X + "` TEXT, " +
            "`" + S_Y + "` TEXT, " +
            "`" + S_MOMENT + "` TEXT, " +
            "`" + S_CITY_NAME + "` TEXT, " +
            "`" + S_COUNTRY_NAME + "` TEXT, " +
            "`" + S_ORIGIN + "` TEXT, " +
            "`" + S_LOCALE + "` TEXT," +

            "`" + S_REFERER + "` TEXT," +
            "`" + S_REFERER_ID + "` TEXT," +
            "PRIMARY KEY(`" + S_ID_CAMPAIGN + "`,`" + S_MOMENT + "`)" +
            ")";


    public StatsHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when stats.db does not exist yet. IF NOT EXISTS also makes the statements harmless
     * when onUpgrade calls this method again.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE);
        database.execSQL(CREATE_CAMPAIGN);
    }

    /**
     * Performs no migration: both tables are dropped and rebuilt empty, whatever the old and new
     * versions are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMPAIGN + ";");
        onCreate(db);
    }
    /**
     * Takes the connection from the caller instead of opening one, so it works on StatsDB's
     * already-open database.
     */
    public void clearAll(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE + ";");
    }

    public void clearAllCampaign(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_CAMPAIGN + ";");
    }

}
