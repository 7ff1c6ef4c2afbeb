/*
 * Asks the API for an inspiration theme near the user's stored location and turns a non-empty
 * answer into an Intent for SliderActivity. The parsed list goes into the static field
 * mirettesArrayListForSliderActivity instead of the Intent, so the slider has to read it from
 * there. For each call the caller gets either completeWithIntent or error, not both.
 */
package com.selrino.selrino.datasources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selrino.selrino.Application;
import com.selrino.selrino.SliderActivity;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.intefaces.DataManagerInterface;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.WebConnect;

public class DataManager {

    private static final String TAG = "DataManager";
    /**
     * Carries the theme list to SliderActivity outside the Intent; each successful call replaces
     * it with a fresh copy.
     */
    public static MirettesArrayList<Mirette> mirettesArrayListForSliderActivity;

    public static void callAPIForInspiTheme(final Context context, String slug, final DataManagerInterface dataManagerInterface) {

        // Without a location the request has no coordinates to send, so the caller gets error at
        // once and no request is made.
        if (MyLocationManager.getUserLocation() == null) {
            dataManagerInterface.error();
            return;
        }

        // The execute arguments, in order, are the request type, a key, the user token, a fixed
        // locale, latitude, longitude and the slug.
        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String result) {

                // Starts as true, so every path except a successful, non-empty parse ends in
                // error.
                boolean erreur = true;

                // The result is parsed only when the context is an Activity; any other context
                // reports error even if the response was valid.
                if (context != null && context instanceof Activity) {

                    MirettesArrayList<Mirette> inspi_theme_miretteArrayList = JsonParser.getInspiTheme(result);

                    if (inspi_theme_miretteArrayList == null) {
                        Log.e(TAG, "callAPIForInspiTheme -> inspi theme is null");
                    } else if (inspi_theme_miretteArrayList.isEmpty()) {
                        Log.e(TAG, "callAPIForInspiTheme -> inspi theme is empty");
                    } else {
                        erreur = false;
                        // The title comes from the first element, while the slug comes from the
                        // list itself.
                        Intent sliderActivity_Intent = new Intent(context.getApplicationContext(), SliderActivity.class);
                        sliderActivity_Intent.putExtra("title", inspi_theme_miretteArrayList.get(0).getTitle());
                        sliderActivity_Intent.putExtra("slug", inspi_theme_miretteArrayList.getSlug());

                        MirettesArrayList<Mirette> list = new MirettesArrayList<>();
                        list.addAll(inspi_theme_miretteArrayList);
                        mirettesArrayListForSliderActivity = list;
                        // Required when the Intent is started from a context that is not an
                        // activity, such as the application context used to build it.
                        sliderActivity_Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        dataManagerInterface.completeWithIntent(sliderActivity_Intent);

                    }
                } else {
                    Log.e(TAG, "cannot find db (context is not an activity)");
                }

                if (erreur) {
                    dataManagerInterface.error();
                }

            }
        }).execute("inspiTheme",
                ApiUtils.cryptKey(),
                Application.getInstance().getAccount().getUserToken(),
                "fr_FR",
                "" + MyLocationManager.getUserLocation().getLatitude(),
                "" + MyLocationManager.getUserLocation().getLongitude(),
                slug);
    }
}
