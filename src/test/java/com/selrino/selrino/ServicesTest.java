/*
 * Drives the app under Robolectric and checks that its background work reaches the outside world:
 * reminder alarms post notifications whose taps go through DeepLinkActivity, the location service
 * posts coordinates, queued stats and interest marks are uploaded and then cleared locally, and a
 * chat room written to the Firebase database shows on the main screen. Every MainActivity a test
 * builds goes through startMain, which records its controller in mains so that closeMainScreens
 * can tear down the ones still alive. Server-side checks read ApiServer.getStore() through sentBy,
 * which keeps only entries carrying the token of the account logged in at that moment.
 */
package com.selrino.selrino;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.database.StatsDB;
import com.selrino.selrino.datasources.CallStatsManager;
import com.selrino.selrino.datasources.ChatRoomManager;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.deeplink.DeepLinkActivity;
import com.selrino.selrino.intefaces.InterestMarkResponsesHandler;
import com.selrino.selrino.models.CallStat;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.notification_local.NotificationScheduler;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jonathanfinerty.once.Once;
import selrinoapi.ApiServer;
import selrinoapi.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background services (issues 16 and 6): local reminders, the device location sent to the server, the usage
 * statistics upload and the chat rooms of the Firebase database stand-in.
 */
@RunWith(SelrinoTestRunner.class)
public class ServicesTest {

    /**
     * Controllers of every MainActivity built through startMain during one test, walked by
     * closeMainScreens after it; a test may already have destroyed one itself, as the chat room
     * test does.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void freshProcess() throws Exception {
        // Runs before every test, because ApiServer's store is shared with the running server
        // through SelrinoTestRunner and so lives beyond any single test.
        TestSupport.resetProcessState();
        // Marks this Once tag done before any screen starts, so app code that asks Once about the
        // tag finds it already done.
        Once.markDone("popupGDPRSeenKey1");
    }

    @After
    public void closeMainScreens() {
        // a MainActivity left open keeps listening to the app's notifications
        for (ActivityController<MainActivity> main : mains) {
            // Only activities not yet destroyed are taken through pause, stop and destroy; for
            // example, the first MainActivity of the chat room test is skipped.
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }
    }

    /* ---- Reminders ---- */

    @Test
    public void eventReminderPostsNotificationOpeningItsOrganizer() throws Exception {
        // One day ahead (86,400,000 ms), formatted below as yyyy-MM-dd, so the event starts
        // tomorrow at 20:00.
        Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
        // Opens the organizer screen with id 101, which reappears in the deep link checked at the
        // end, and with a title that becomes the notification text.
        Intent intent = new Intent(app(), OrganizerActivity.class).putExtra("id", "101").putExtra("title", "Concert jazz au Petit Bain")
                .putExtra("x", 48.8336).putExtra("y", 2.377).putExtra("startDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow))
                .putExtra("startTime", "20:00:00").putExtra("shouldShowPushItem", true);
        OrganizerActivity organizer = Robolectric.buildActivity(OrganizerActivity.class, intent).setup().get();
        RecyclerView items = organizer.findViewById(R.id.recyclerView);
        // The adapter loads asynchronously; the wait ends once it holds more than one item, so
        // that position 0 exists.
        TestSupport.waitUntil(() -> items.getAdapter().getItemCount() > 1);
        // RecyclerView binds view holders only during layout, so without measure and layout
        // findViewHolderForAdapterPosition(0) would return null.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1920);
        // The switch on the first item is what schedules the alarm that
        // fireAlarmAndGetNotification then fires.
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swit).performClick();

        Notification notification = fireAlarmAndGetNotification();
        assertEquals(Localize.translate("app_organizer_push_event_reminder"), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Concert jazz au Petit Bain", notification.extras.getString(Notification.EXTRA_TEXT));
        // Sends the notification's PendingIntent as a tap would; Robolectric records the resulting
        // activity start instead of running it.
        notification.contentIntent.send();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), tap.getComponent().getClassName());
        // The URI is built from the id extra 101 given to the organizer screen.
        assertEquals("selrino://organizer/mirette/101", tap.getDataString());
    }

    @Test
    public void dailyReminderPostsNotificationOpeningTheApp() throws Exception {
        // One hour ahead (3,600,000 ms); fireAlarm fires the alarm whatever its time, so the test
        // does not wait for it.
        NotificationScheduler.setReminder(app(), "daily", "Ce soir à Paris", "Trois idées près de chez vous", new Date(System.currentTimeMillis() + 3600 * 1000L));
        Notification notification = fireAlarmAndGetNotification();
        assertEquals("Ce soir à Paris", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Trois idées près de chez vous", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        // Unlike the event reminder, only the target activity is checked here, not a data URI.
        assertEquals(DeepLinkActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /* ---- Location ---- */

    @Test
    public void newDeviceLocationSentToServer() {
        // Both location permissions are granted and a GPS fix in Brussels is simulated before
        // MainActivity starts, so the service it starts has a known position.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location brussels = new Location(LocationManager.GPS_PROVIDER);
        brussels.setLatitude(50.8503);
        brussels.setLongitude(4.3517);
        brussels.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(brussels);
        // Robolectric records started services without running them, so the recorded
        // LocationService intent is driven through create and startCommand by hand.
        startMain(null);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        // The service posts asynchronously; the coordinates arrive as the strings 50.8503 and
        // 4.3517, not as doubles.
        TestSupport.waitUntil(() -> !sentBy(ApiServer.getStore().coordinates).isEmpty());
        Map<String, Object> sent = sentBy(ApiServer.getStore().coordinates).get(0);
        assertEquals("50.8503", sent.get("x"));
        assertEquals("4.3517", sent.get("y"));
    }

    /* ---- Statistics ---- */

    @Test
    public void collectedStatisticsReachServer() {
        // A logged-in account gives token() a user token that sentBy and store.user can match.
        TestSupport.login();
        StatsDB statsDb = Application.getInstance().statsDb;
        // Queues one item of each kind locally before MainActivity starts: a stat for 101, a
        // campaign stat for 7, a call stat and a Share interest mark; starting the main screen is
        // what sends them.
        statsDb.createNewStat(app(), "101", true, false, false, null);
        statsDb.createNewStatCampaign(app(), "7", true, null);
        new CallStatsManager(app()).add(new CallStat(new Date(), "mirette", "101", "fr_FR", true));
        Mirette mirette = new Mirette();
        mirette.setId("101");
        InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.Share, "");

        startMain(null);
        Store store = ApiServer.getStore();
        // All four uploads are awaited together because they may complete in any order; the
        // interest mark for mirette 101 is kept under key m101.
        TestSupport.waitUntil(() -> !sentBy(store.stats).isEmpty() && !sentBy(store.campaignStats).isEmpty() && !sentBy(store.callStats).isEmpty()
                && store.user(token()).interestEvents.containsKey("m101"));
        assertEquals("display", sentBy(store.stats).get(0).get("type"));
        assertEquals("101", sentBy(store.stats).get(0).get("miretteId"));
        assertEquals("7", sentBy(store.campaignStats).get(0).get("campaignId"));
        assertEquals("101", sentBy(store.callStats).get(0).get("id"));
        assertTrue(store.user(token()).interestEvents.get("m101").contains("share"));
        // After the upload, the local stats tables and the call stats list must empty; waiting
        // rather than asserting allows the clearing to come after the server has already received
        // them.
        TestSupport.waitUntil(() -> statsDb.getAllStats().isEmpty() && statsDb.getAllStatsCampaign().isEmpty()
                && new CallStatsManager(app()).list.isEmpty());
    }

    @Test
    public void interestMarksAddedQuicklyArePostedOnce() {
        TestSupport.login();
        // A one-element array so that the handler lambda can count its calls.
        int[] answers = {0};
        InterestMarkResponsesHandler counted = responses -> answers[0]++;
        InterestMarksManager.addInterestMarkFromDetail("101", InterestMark.EventName.Seen, "", counted);
        InterestMarksManager.addInterestMarkFromDetail("102", InterestMark.EventName.Share, "", counted);
        TestSupport.waitUntil(() -> answers[0] > 0);
        // A further second of idling must bring no second answer: the two marks added back to back
        // go out in a single post.
        TestSupport.idleFor(1000);
        assertEquals(1, answers[0]);

        // An explicit send gives the second answer, after which the server holds the Share mark of
        // 102 under m102.
        Application.getInstance().getInterestMarksManager().send(counted);
        TestSupport.waitUntil(() -> answers[0] == 2);
        assertTrue(ApiServer.getStore().user(token()).interestEvents.get("m102").contains("share"));
    }

    /* ---- Chat rooms ---- */

    @Test
    public void chatRoomOfSignedInUserShowsOnMainScreen() {
        // another user used the app on this device, then signed out
        TestSupport.login();
        // A first account opens and fully closes a MainActivity and then logs out, so the second
        // login follows an earlier session on the same device.
        startMain(null).pause().stop().destroy();
        Application.getInstance().getAccount().logout();
        Store.Account account = TestSupport.login();
        Map<String, Object> room = new HashMap<>();
        room.put("title", "Concert jazz au Petit Bain");
        room.put("unreadCount", 2);
        room.put("joinTimestamp", System.currentTimeMillis());
        // The room goes under users/<account id>/chatRooms/mirette/101; the new account's main
        // screen must show its unreadCount 2 in the chat badge and report its path as
        // /mirette/101.
        FirebaseDatabase.getInstance().getReference().child("users").child(String.valueOf(account.id)).child("chatRooms")
                .child("mirette").child("101").setValue(room);
        MainActivity main = startMain(null).get();
        TextView badge = main.findViewById(R.id.header_chat_badge);
        TestSupport.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals("/mirette/101", ChatRoomManager.getInstance().getChatRooms().get(0).getEventDBPath());
    }

    /* ---- helpers ---- */

    private ActivityController<MainActivity> startMain(Intent intent) {
        // setup takes the activity through create, start and resume; keeping the controller in
        // mains lets closeMainScreens destroy it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(main);
        return main;
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Read at every call, so it follows whichever account is logged in at that moment.
     */
    private static String token() {
        return Application.getInstance().getAccount().getUserToken();
    }


    /** What this installation sent, from one of the server's lists. */
    private static List<Map<String, Object>> sentBy(List<Map<String, Object>> list) {
        List<Map<String, Object>> sent = new ArrayList<>();
        // Iterates while holding the store's monitor, so the copy is taken in one block with
        // respect to any other code synchronizing on the same store.
        synchronized (ApiServer.getStore()) {
            for (Map<String, Object> entry : list) {
                // token() is the receiver, so an entry without a token compares false instead of
                // throwing.
                if (token().equals(entry.get("token"))) {
                    sent.add(entry);
                }
            }
        }
        return sent;
    }

    /** Fires the one scheduled alarm and returns the notification its receiver posted. */
    private static Notification fireAlarmAndGetNotification() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm leaves the alarm scheduled; the assertion fails the test when
        // nothing was scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("no alarm scheduled", alarm);
        alarms.fireAlarm(alarm);
        // Firing sends the alarm's PendingIntent, and idling the main looper lets its receiver run
        // and post before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification must have been posted; any other count fails here.
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }
}
