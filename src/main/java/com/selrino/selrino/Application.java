/*
 * Sets up process-wide state when the app process starts. It stores itself as the static instance,
 * starts Firebase, the image loaders, ViewPump, OneSignal, AppsFlyer and the Facebook SDK, then
 * opens the stats database, creates the search store and loads translations. Account,
 * InterestMarksManager and the video proxy cache are built on first request and then reused.
 * OneSignal starts in a consent-required mode, so acceptPrivacy must run before it may collect
 * data. getInstance returns null until onCreate has run.
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.selrino.selrino.database.StatsDB;
import com.selrino.selrino.datasources.Account;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.deeplink.DeepLinkActivity;
import com.selrino.selrino.utils.Localize;

import io.github.inflationx.viewpump.ViewPump;

import jonathanfinerty.once.Once;

public class Application extends android.app.Application {

    private static final String TAG = "Application";

    // Placeholders of the services keys
    private static final String FIREBASE_API_KEY = "AIzaSyA0000000000000000000000000000000";
    private static final String FIREBASE_APP_ID = "1:000000000000:android:0000000000000000";
    private static final String FIREBASE_PROJECT_ID = "selrino";
    private static final String APPSFLYER_DEV_KEY = "selrino-appsflyer-dev-key";
    private static final String FACEBOOK_APP_ID = "000000000000000";
    private static final String FACEBOOK_CLIENT_TOKEN = "00000000000000000000000000000000";

    public static long remoteConfigCacheExpiration = 3600;
    public static int kMaxTrySendStatAPI = 3;

    /**
     * Assigned only in onCreate, so getInstance returns null before the process has finished
     * starting this class.
     */
    private static Application instance;

    public Searches searches;
    public StatsDB statsDb;

    private Account account;
    private InterestMarksManager interestMarksManager;
    private HttpProxyCacheServer proxy;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any SDK or data source is created, so code run later in this method, and
        // every component created after it, gets this object back from getInstance.
        instance = this;

        Once.initialise(this);

        // Firebase may already have a default app, and initialising a second default app throws,
        // so options are built here only when none exists.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApiKey(FIREBASE_API_KEY)
                    .setApplicationId(FIREBASE_APP_ID)
                    .setProjectId(FIREBASE_PROJECT_ID)
                    .build());
        }
        // Values from this XML resource are what remote config returns until fetched values are
        // activated.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);

        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ViewPump.init(ViewPump.builder().build());

        // OneSignal starts once the user accepted the privacy popup (see acceptPrivacy)
        OneSignal.setRequiresUserPrivacyConsent(true);
        // The SDK is initialised now but held back by the consent flag set just above; the handler
        // below runs when the user taps a notification.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                        String launchUrl = result.notification.payload.launchURL;
                        Log.i(TAG, "notificationOpened launchURL=" + launchUrl);
                        // A null or empty launch URL starts nothing here; otherwise the URL
                        // becomes the data of a DeepLinkActivity intent.
                        if (launchUrl != null && !launchUrl.isEmpty()) {
                            Intent intent = new Intent(getApplicationContext(), DeepLinkActivity.class);
                            intent.setData(Uri.parse(launchUrl));
                            // Needed because the activity is started from the application context,
                            // not from an activity, and Android requires a new task in that case.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                })
                .init();

        // The null argument means no conversion listener is registered.
        AppsFlyerLib.getInstance().init(APPSFLYER_DEV_KEY, null, this);
        AppsFlyerLib.getInstance().startTracking(this);

        FacebookSdk.setApplicationId(FACEBOOK_APP_ID);
        FacebookSdk.setClientToken(FACEBOOK_CLIENT_TOKEN);
        FacebookSdk.sdkInitialize(this);

        statsDb = new StatsDB(this);
        // Opened once here and never closed in this class; DetailActivity writes stats through
        // this field directly.
        statsDb.open();
        searches = new Searches(this);

        Localize.getInstance().LoadTranslations(this, null);
    }

    /**
     * Built on first call and the same instance is returned afterwards; there is no locking.
     */
    public Account getAccount() {
        if (account == null) {
            account = new Account(this);
        }
        return account;
    }

    /**
     * Same lazy pattern as getAccount: created on first call, then reused.
     */
    public InterestMarksManager getInterestMarksManager() {
        if (interestMarksManager == null) {
            interestMarksManager = new InterestMarksManager(this);
        }
        return interestMarksManager;
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    /**
     * GDPR accepted: OneSignal may now collect data and receive the user tags
     */
    public void acceptPrivacy() {
        OneSignal.provideUserConsent(true);
        getAccount().setUserTokenToOneSignal();
        getAccount().logUserToOneSignal();
    }

    /**
     * Casts the given context's application context, so any context of this app works; the proxy
     * lives on the Application and is created on first call.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
