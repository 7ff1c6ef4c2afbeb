/*
 * Sends app events to Firebase Analytics. Every public entry point goes through log, which writes
 * the event to Logcat and then hands it to Firebase, so a failure in Firebase is logged instead of
 * thrown. Named events come from the EventName enum, and the webview event carries its source from
 * WebsiteSource. The nested ScrollProgressAnalytics turns scroll positions into at most one event
 * per quarter of a list. Two shared static instances exist, one for the discover list and one for
 * the search list.
 */
package com.selrino.selrino.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrino.selrino.Application;

/**
 * Events sent to Firebase Analytics
 */
public class AnalyticsHelper {

    private static final String TAG = "AnalyticsHelper";

    /**
     * Static, so its progress state lasts as long as the process and is shared by every screen
     * that feeds it.
     */
    public static ScrollProgressAnalytics scrollProgressAnalyticsDiscover = new ScrollProgressAnalytics("ScrollDiscover");
    public static ScrollProgressAnalytics scrollProgressAnalyticsSearch = new ScrollProgressAnalytics("ScrollSearch");

    /**
     * Each constant name is sent as the event name, so renaming a constant changes the event
     * recorded in Firebase.
     */
    public enum EventName {
        CliShare,
        CliShareTo,
        ClicCalendar,
        ClicFavoris,
        ClicFollowBusiness,
        ClicFollowTheme,
        ClicMap,
        ClicMoreInfo,
        ClicOpenMapFullscreen,
        ClicOpeningHours,
        ClicPhone,
        ClicPhoto,
        ClicSelectSearchHistory,
        ClicSignalError,
        ClicSimilar,
        ClicStoryButton,
        ClicValidateSearchBar,
        ClicValidateSearchFilters,
        ClicValidateSupernotifs,
        ClicValidateTheme,
        ClicWebsite,
        ClicWriteToOrganisator,
        FilterWhat,
        FilterWhen,
        FilterWhere,
        FilterWhereSearchBar,
        PopupPrivacy,
        PopupSupermatch,
        PopupSupernotif,
        ShowBusiness,
        ShowContactUs,
        ShowFavoris,
        ShowNews,
        ShowNewsList,
        ShowNotifications,
        ShowOrganizer,
        ShowSettingsAccount,
        ShowShareFriends,
        ShowStory,
        ShowSupermatch,
        ShowSupernotifs,
        ShowThemes,
        ShowWelcome,
        SoundEnded,
        SoundPlayed,
        StartForgetPassword
    }

    /**
     * The constant name is sent as the "source" parameter of the ShowWebview event.
     */
    public enum WebsiteSource {
        adMirette,
        adSquare,
        adWelcome,
        deeplink,
        inspi,
        mirette,
        other,
        weather
    }

    public static void logEvent(Context context, EventName eventName, Bundle bundle) {
        // For example, EventName.ClicMap is sent as the event "ClicMap" with the given bundle.
        log(context, eventName.name(), bundle);
    }

    public static void logEventShowWebview(Context context, WebsiteSource source) {
        Bundle bundle = new Bundle();
        bundle.putString("source", source.name());
        log(context, "ShowWebview", bundle);
    }

    public static void logEventClicSearchMap(Context context) {
        log(context, "ClicSearchMap", new Bundle());
    }

    private static void log(Context context, String name, Bundle bundle) {
        // The Bundle's toString shows its parameters in the log line.
        Log.i(TAG, "logEvent " + name + " " + bundle);
        try {
            // Any exception from getting the Firebase instance or logging is caught just below, so
            // callers never see it.
            FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
        } catch (Exception e) {
            Log.e(TAG, "Cannot log event " + name, e);
        }
    }

    /**
     * Logs once each quarter (25, 50, 75, 100 %) of a list the user scrolled through
     */
    public static class ScrollProgressAnalytics {

        private final String eventName;
        /**
         * Item count of the list being tracked; a different count resets the logged progress.
         */
        private int total = 0;
        /**
         * Highest quarter already sent for the current list, from 0 to 100.
         */
        private int lastLoggedProgress = 0;

        public ScrollProgressAnalytics(String eventName) {
            this.eventName = eventName;
        }

        /**
         * lastVisible is the zero-based index of the last visible item. Nothing happens when total
         * is zero or negative, which also avoids a division by zero.
         */
        public void setProgress(int lastVisible, int total) {
            if (total <= 0) {
                return;
            }
            // A change in total is taken as new content, so its quarters can be logged again from
            // 0.
            if (total != this.total) {
                // new content
                this.total = total;
                this.lastLoggedProgress = 0;
            }

            // Integer division. For example, lastVisible 4 of total 10 gives 5 * 100 / 10 = 50,
            // and lastVisible 0 gives 10. The min caps an index past the end at 100.
            int percentage = Math.min(100, (lastVisible + 1) * 100 / total);
            // Rounds down to a quarter, so 10 becomes 0 and 74 becomes 50.
            int progress = (percentage / 25) * 25;

            // Only a higher quarter is sent. Scrolling back up, or staying in the same quarter,
            // sends nothing.
            if (progress > lastLoggedProgress) {
                lastLoggedProgress = progress;
                Bundle bundle = new Bundle();
                bundle.putInt("progress", progress);
                // Uses the application context because the nested class is static and holds no
                // context of its own.
                log(Application.getInstance().getApplicationContext(), eventName, bundle);
            }
        }
    }
}
