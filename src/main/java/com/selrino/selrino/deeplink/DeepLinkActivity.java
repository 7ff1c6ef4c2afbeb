/*
 * Shows the splash layout while an incoming link is turned into state on the DeeplinkManager
 * singleton, then hands off to MainActivity or LaunchActivity. On creation it reports deep link
 * data to AppsFlyer and sends the launch intent through onNewIntent. That method waits 500 ms,
 * refreshes Firebase Remote Config and, once the fetch ends either way, calls parseDeeplink.
 * parseDeeplink records the raw data string, then asks Firebase Dynamic Links for a wrapped link
 * whose value, if any, overwrites that state. Both outcomes of that lookup end in openActivity,
 * which starts the next screen and finishes this one.
 */
package com.selrino.selrino.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.selrino.selrino.Application;
import com.selrino.selrino.LaunchActivity;
import com.selrino.selrino.MainActivity;
import com.selrino.selrino.R;

public class DeepLinkActivity extends Activity {

    private static final String TAG = "DeepLinkActivity";
    /**
     * Assigned in parseDeeplink on each parse; nothing in this class reads it afterwards.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.splashscreen);

        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        // The launch intent takes the same delayed fetch-then-parse path as any later intent, so a
        // first launch and a relaunch are parsed the same way.
        onNewIntent(getIntent());

    }

    @Override
    protected void onNewIntent(final Intent intent) {

        // The Handler binds to the looper of the thread calling onNewIntent, which for activity
        // callbacks is the main thread, so the fetch is started from there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                // Refresh remote config query
                Application.getInstance().getFirebaseRemoteConfig().fetch(Application.remoteConfigCacheExpiration)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {

                                    Log.i("RemoteConfig", "Fetch Succeeded");

                                    // After config data is successfully fetched, it must be activated
                                    // before newly fetched values are returned.
                                    Application.getInstance().getFirebaseRemoteConfig().activate();

                                } else {
                                    Log.i("RemoteConfig", "Fetch Failed");
                                }
                                // Parsing runs after both outcomes, so a failed fetch still opens
                                // a screen, using whichever config values were already active.
                                parseDeeplink( intent );
                            }
                        });


            } // End of delayed
        }, 500); // delay in milliseconds

    }

    void parseDeeplink(Intent intent) {

        String action = intent.getAction();
        String dataString = intent.getDataString();

        // The raw data string is handled before the lifecycle guard below. DeeplinkManager only
        // logs a null string, and a dynamic link found later replaces the type and id set here.
        DeeplinkManager.getInstance().handleDeeplink(dataString, null);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Log.i(TAG, "[Firebase] init Firebase Analytics");

        // Below API 16, or once the activity is finishing or, from API 17, destroyed, the method
        // stops after the raw-string handling, and this path starts no next screen.
        if ( isFinishing() ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                ) {
            return;
        }

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        Log.i(TAG, "getDynamicLink:onSuccess");

                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        if ( deepLink != null ) {

                            Log.w(TAG, "getDynamicLink:parse url=" + deepLink.toString() );

                            DeeplinkManager.getInstance().handleDeeplink(deepLink.toString(), null);

                        }

                        openActivity();

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                        // A failed lookup still opens the next screen, with whatever state the raw
                        // data string produced.
                        openActivity();
                    }
                });

    }

    /**
     * Both branches start their target in a cleared new task, replacing any existing stack. A
     * MainActivity reference whose referent is gone counts as not running, so the launch screen is
     * used.
     */
    void openActivity() {
        // open correct activity
        if (MainActivity.mActivityRef != null && MainActivity.mActivityRef.get() != null) {
            // restart MainActivity in a fresh task so it processes the deeplink
            Log.d(TAG, "MainActivity already instantiated");
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // MainActivity not running yet: go through LaunchActivity
            Log.d(TAG, "MainActivity not instantiated yet");
            Intent i = new Intent(getApplicationContext(), LaunchActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        // Called after either start so that this splash activity does not stay behind the new
        // task.
        finish();
    }

}
