package com.selrino.selrino;

import android.os.Looper;

import com.selrino.selrino.database.User;
import com.selrino.selrino.deeplink.DeeplinkManager;
import com.selrino.selrino.notifications.NotificationManager;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.WebConnect;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import selrinoapi.ApiServer;
import selrinoapi.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the API stand-in once per test run and waits for the app's background calls. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The property doubles as the started flag: later calls in the same JVM reuse the first url,
     * and a url set beforehand means no server is started.
     */
    public static void startApi() {
        if (System.getProperty("selrino.api.url") == null) {
            System.setProperty("selrino.api.url", ApiServer.start(0));
        }
    }

    /** What a fresh app process starts with (Robolectric keeps static fields between tests): no place known yet, no notification. */
    public static void resetProcessState() throws Exception {
        // userLocation is private, so it is cleared through reflection.
        Field userLocation = MyLocationManager.class.getDeclaredField("userLocation");
        userLocation.setAccessible(true);
        userLocation.set(null, null);
        MyLocationManager.currentUserLocation = null;
        MainActivity.mActivityRef = null;
        MainActivity.popupSupernotifAlreadyOpen = false;
        DeeplinkManager.getInstance().reset();
        // The private static instance is cleared the same way, so one test's notification state
        // does not reach the next.
        Field notifications = NotificationManager.class.getDeclaredField("instance");
        notifications.setAccessible(true);
        notifications.set(null, null);
    }

    /** A new account on the server (password "secret123"), signed in through the app's login call (WebConnect login, getAuth, loginUser). */
    public static Store.Account login() {
        Store store = ApiServer.getStore();
        Store.Account account = new Store.Account();
        // Picking the id and storing the account under one lock on the store keeps two login calls
        // from sharing an id. For example, with 10000 and 10003 taken, the new id is 10004.
        synchronized (store) {
            account.id = 10000;
            for (Integer id : store.accounts.keySet()) {
                account.id = Math.max(account.id, id + 1);
            }
            account.email = "t-more-" + account.id + "@selrino.example";
            account.password = "secret123";
            account.firstname = "Camille";
            account.lastname = "Martin";
            store.accounts.put(account.id, account);
        }
        new WebConnect((type, result) -> Application.getInstance().getAccount().loginUser(JsonParser.getAuth(new User(), result)))
                .execute("login", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", account.email, account.password);
        waitUntil(() -> Application.getInstance().getAccount().isLoggedIn());
        return account;
    }

    /** Runs the main looper until the condition holds (AsyncTasks answer on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 15000);
    }

    /** Runs the main looper for a while, so that the answers of the app's background calls arrive. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The deadline is 15 s past the wait itself, so idling never fails on its own.
        waitUntil(() -> System.currentTimeMillis() > end, millis + 15000);
    }

    private static void waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // This keeps the interrupt flag set, so each later sleep throws at once and the
                // loop spins until the condition holds or the deadline fails it.
                Thread.currentThread().interrupt();
            }
        }
        // This runs whatever was posted when the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
