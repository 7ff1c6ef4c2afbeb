/*
 * Runs once per launch as a splash step: it gets the account, counts a session and sends the user
 * to OneSignal. It then calls load on categories and tags and restores the last search location.
 * Finally it opens MainActivity and finishes, so it does not stay in the back stack.
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selrino.selrino.datasources.Account;
import com.selrino.selrino.datasources.Categories;
import com.selrino.selrino.datasources.Tags;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Launcher: prepares the session then opens MainActivity (login is optional)
 */
public class LaunchActivity extends AppCompatActivity {

    private static final String TAG = "LaunchActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        Account account = Application.getInstance().getAccount();
        // generates the installation id on the first launch
        Log.i(TAG, "userToken=" + account.getUserToken() + " ; loggedIn=" + account.isLoggedIn());
        // Runs on every onCreate of this activity, so recreating it counts another session.
        account.incrementSessionNumber();
        account.logUserToOneSignal();

        // MainActivity starts as soon as these calls return; whether loading is finished by then
        // depends on those classes.
        Categories.getInstance().load();
        Tags.getInstance().load();
        Application.getInstance().searches.loadLastLocation();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
