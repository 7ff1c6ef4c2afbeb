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
        long end = System.currentTimeMillis() + 15000;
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
