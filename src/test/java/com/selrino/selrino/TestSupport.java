package com.selrino.selrino;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import selrinoapi.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the API stand-in once per test run and waits for the app's background calls. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startApi() {
        if (System.getProperty("selrino.api.url") == null) {
            System.setProperty("selrino.api.url", ApiServer.start(0));
        }
    }

    /** Runs the main looper until the condition holds (AsyncTasks answer on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 15000);
    }

    /** Runs the main looper for a while, so that the answers of the app's background calls arrive. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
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
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
