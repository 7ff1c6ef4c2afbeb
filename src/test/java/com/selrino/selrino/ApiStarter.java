package com.selrino.selrino;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the API stand-in before any test, so the app's base URL setting points at it from the start. */
public class ApiStarter extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        TestSupport.startApi();
    }
}
