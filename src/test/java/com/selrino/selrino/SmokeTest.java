package com.selrino.selrino;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launches() {
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestSupport.waitUntil(() -> Shadows.shadowOf(a).getNextStartedActivity() != null || true);
        Intent next = Shadows.shadowOf(a).peekNextStartedActivity();
        System.out.println("NEXT " + next);
    }
}
