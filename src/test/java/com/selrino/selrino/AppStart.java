/*
 * Launches the app once under Robolectric the way a user would and reports where it ends up.
 * Location permissions are granted and a fixed GPS position is fed in first. The manifest's
 * launcher intent then goes to follow, which builds each queued activity and service start in turn
 * until no further activity is queued. The last activity's decor view is then walked for visible
 * texts, laid out at 1080 by 1920 and drawn into a bitmap saved as PNG. Each getNext call on the
 * shadow application takes one entry off its queue.
 */
package com.selrino.selrino;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches the app from the manifest's launcher with the API stand-in
 * running and the device in Paris, follows it to the screen it settles on, prints that screen's
 * activity and texts and writes target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Permissions and the simulated location are set before any activity exists, so a check or
        // location read made while the first screen is created already sees them.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.8566);
        location.setLongitude(2.3522);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(location);

        // The launcher intent names its activity by component, which follow reads to find the
        // class to build.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = follow(intent);
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Measure and layout are done by hand at exactly the bitmap's size, so the drawing fills
        // the 1080 by 1920 picture whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /** Starts each activity and service the previous one starts, until an activity stays. */
    private Activity follow(Intent intent) throws Exception {
        // Each pass builds the activity named by the intent through setup, then runs create and
        // startCommand (flags 0, start id 1) on every queued service start, idles, and takes the
        // next queued activity start as the next intent; for a launcher that opens A, which opens
        // B, the result is B.
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            }
            // Main-looper time is moved on so delayed posts, such as a screen that forwards after
            // a pause, can queue their next start before the queue is read.
            TestSupport.idleFor(3000);
            intent = shadowOf(app()).getNextStartedActivity();
        }
        // A last idle lets the final screen finish loading before its texts are printed and it is
        // drawn.
        TestSupport.idleFor(3000);
        return activity;
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so only texts
        // that could be seen are printed, depth first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
