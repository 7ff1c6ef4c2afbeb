/*
 * Holds the welcome ads received with a wait time in hours. canBeDisplay allows showing one only
 * when the list is non-empty, the Once key has not been marked done within welcomeTimer hours, and
 * MainActivity is visible. random then picks an ad. This class reads the Once key but never marks
 * it.
 */
package com.selrino.selrino.models;

import android.util.Log;

import com.selrino.selrino.MainActivity;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

public class WelcomeAds {

    public static final String welcomeTimerOnceKey = "welcomeTimerOnceKey";

    private String type = "";

    /**
     * Wait in hours, passed to Once with TimeUnit.HOURS.
     */
    private Integer welcomeTimer = 24;
    private ArrayList<WelcomeAd> elements = new ArrayList<>();




    public boolean canBeDisplay() {

        if(getElements().isEmpty()){
            Log.i("welcome", "No welcome ad to display (empty)");
            return false;
        }

        // beenDone is true when the key was marked within the last welcomeTimer hours. Display is
        // allowed when it was never marked or was marked earlier than that.
        boolean canBeDisplay = !Once.beenDone(TimeUnit.HOURS, welcomeTimer, welcomeTimerOnceKey);
        if(!canBeDisplay) {
            Log.i("welcome", "Welcome ad has not expired (" + welcomeTimer + " hours to wait from " + Once.lastDone(welcomeTimerOnceKey) + ")");
        }

        // Visibility is checked after the timer, so the log above appears even when the activity
        // is hidden.
        return canBeDisplay && MainActivity.isActivityVisible();
    }


    /**
     * Inner class, so each WelcomeAd is tied to an enclosing WelcomeAds. openUrlOutside starts
     * true.
     */
    public class WelcomeAd {

        Integer id;
        String adUrl;
        String pictureUrl;
        boolean openUrlOutside = true;

        @Override
        public String toString() {
            return "WelcomeAd{" +
                    "id=" + id +
                    ", adUrl='" + adUrl + '\'' +
                    ", pictureUrl='" + pictureUrl + '\'' +
                    '}';
        }

        public Integer getId() {
            return id;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public boolean isOpenUrlOutside() {
            return openUrlOutside;
        }

        public void setOpenUrlOutside(boolean openUrlOutside) {
            this.openUrlOutside = openUrlOutside;
        }
    }

    public ArrayList<WelcomeAd> getElements() {
        // A null list gives a new empty list, so callers never see null.
        return elements == null ? new ArrayList<WelcomeAd>() : elements;
    }

    public WelcomeAd random() {

        if(getElements().isEmpty()){
            return null;
        }

        // Draws a uniform index with a new Random on each call.
        return getElements().get(new Random().nextInt(getElements().size()));
    }

    @Override
    public String toString() {
        return "WelcomeAds{" +
                "type='" + type + '\'' +
                ", welcomeTimer=" + welcomeTimer +
                ", elements=" + getElements() +
                '}';
    }
}
