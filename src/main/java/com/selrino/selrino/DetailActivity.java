/*
 * Shows the detail screen of one mirette on top of DetailCompatActivity, from which referer, the
 * loading views, bindData and setupSimilar are inherited. The item arrives in the intent either as
 * a full server answer ("miretteJSON") or as a Gson copy of a list item ("miretteGSON"); without
 * an id the screen closes. It then records a stat and a Seen interest mark. A complete item is
 * bound at once and its similar items are requested; an incomplete one is bound as it is, fetched
 * through WebConnect, bound again, then followed by the similar request. Coordinates come from the
 * device location when set, else from the current search.
 */
package com.selrino.selrino;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.models.Referer;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.WebConnect;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetailActivity extends DetailCompatActivity {

    Mirette mirette;

    private static final String TAG = DetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Init referer
        if (getIntent().getStringExtra("referer") != null && !getIntent().getStringExtra("referer").isEmpty()) {
            // When the extra is missing or empty, referer keeps its inherited value.
            referer = Referer.fromJson(getIntent().getStringExtra("referer"));
        }

        //Init mirette: raw server answer (deeplink) or Gson of a list mirette
        boolean isComplete = false;
        // isComplete turns true only when the JSON parses and carries no error, meaning no fetch
        // is needed.
        if (getIntent().hasExtra("miretteJSON")) {
            try {
                JSONObject objMirette = new JSONObject(getIntent().getStringExtra("miretteJSON"));
                if (!JsonParser.hasError(objMirette)) {
                    mirette = JsonParser.getMirette(objMirette, getIntent().getBooleanExtra("isInspi", false));
                    isComplete = true;
                }
            } catch (Exception ex) {
                // A parse failure leaves mirette null, so the id guard below closes the screen.
                Log.e(TAG, "Cannot parse mirette", ex);
            }
        } else if (getIntent().hasExtra("miretteGSON")) {
            // The Gson copy is treated as partial: isComplete stays false, so loadData fetches the
            // full record; an "id" extra replaces the copied id.
            mirette = new Gson().fromJson(getIntent().getStringExtra("miretteGSON"), Mirette.class);
            if (mirette != null && getIntent().getStringExtra("id") != null) {
                mirette.setId(getIntent().getStringExtra("id"));
            }
        }

        // A null, missing or empty id closes the screen because every request and stat below needs
        // it.
        if (mirette == null || mirette.getId() == null || mirette.getId().isEmpty()) {
            Log.e(TAG, "Cannot open activity without mirette");
            Toast.makeText(this, Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Stats
        ((Application) getApplication()).statsDb.createNewStat(this, mirette.getId(), false, false, false, referer);
        // Together with the stat row above, this logs a view each time onCreate gets past the
        // guard, including when the activity is recreated.
        InterestMarksManager.addInterestMarkFromDetail(mirette, InterestMark.EventName.Seen, "", this);

        if (isComplete) {
            bindData(mirette, false);
            loadSimilar();
        } else {
            // Api call
            loadData();
        }

        // The organizer screen is opened right away, whether the item is complete or still
        // loading.
        if (getIntent().getBooleanExtra("goToOrganizer", false)) {
            openOrganizerActivity();
        }
    }

    private void loadData() {

        mLoading.setVisibility(View.VISIBLE);
        // The partial item is bound with true while the full record loads, so the screen is not
        // empty meanwhile.
        bindData(mirette, true);

        // Captured before the request because the mirette field is replaced when the answer
        // arrives.
        final boolean isInspi = mirette.isInspi();

        // The request id has every "_i" removed, e.g. "42_i" becomes "42"; the type is "inspi" or
        // "mirette" from the captured flag.
        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String result) {
                mLoading.setVisibility(View.GONE);

                Mirette fetchedMirette = null;

                try {
                    // A null or unreadable answer throws here and is caught, leaving
                    // fetchedMirette null, which leads to the retry dialog.
                    JSONObject objMirette = new JSONObject(result);
                    if (!JsonParser.hasError(objMirette)) {
                        fetchedMirette = JsonParser.getMirette(objMirette, isInspi);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Cannot parse mirette", ex);
                }

                // The fetched item is accepted only with a non-empty id, the same rule onCreate
                // applies.
                if (fetchedMirette != null && fetchedMirette.getId() != null && !fetchedMirette.getId().isEmpty()) {
                    mirette = fetchedMirette;
                    Log.i(TAG, "Mirette=" + mirette.getId());

                    bindData(mirette, false);
                    loadSimilar();
                } else {
                    // The dialog cannot be dismissed outside its buttons: retry calls loadData
                    // again, cancel leaves the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this, R.style.AlertDialog);
                    builder.setTitle(Localize.translate("app_error_detail_title"));
                    builder.setMessage(Localize.translate("app_error_detail_message"))
                            .setCancelable(false)
                            .setPositiveButton(Localize.translate("app_error_detail_button"), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    loadData();
                                }
                            })
                            .setNegativeButton(Localize.translate("app_cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    onBackPressed();
                                }
                            });
                    AlertDialog alert = builder.create();

                    // A dialog shown on a finishing activity can fail for lack of a window, so it
                    // is skipped then.
                    if (!DetailActivity.this.isFinishing()) {
                        alert.show();
                    }
                }
            }
        }).execute(isInspi ? "inspi" : "mirette",
                ApiUtils.cryptKey(),
                Application.getInstance().getAccount().getUserToken(),
                "fr_FR",
                getLatitude(),
                getLongitude(),
                mirette.getId().replace("_i", ""));
    }

    private void loadSimilar() {
        // Hidden again in the callback whatever the answer.
        mProgressSimilar.setVisibility(View.VISIBLE);

        // Captured so the answer is passed to setupSimilar with the id that was requested.
        final String miretteId = mirette.getId();

        // Besides location, this request sends the current search's time, area, city, country and
        // ISO code, with "_i" removed from the id.
        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String result) {
                mProgressSimilar.setVisibility(View.GONE);

                ArrayList<Mirette> similars = null;
                try {
                    // On a parse failure similars stays null and is still passed to setupSimilar.
                    similars = JsonParser.getInnerSlider(result);
                } catch (Exception ex) {
                    Log.e(TAG, "Cannot parse similars", ex);
                }

                // Skipped when the user has already left the screen.
                if (!isFinishing()) {
                    setupSimilar(miretteId, similars);
                }
            }
        }).execute(mirette.isInspi() ? "similarsInspi" : "similarsMirette",
                ApiUtils.cryptKey(),
                Application.getInstance().getAccount().getUserToken(),
                "fr_FR",
                getLatitude(),
                getLongitude(),
                Searches.current.getWhen(),
                Searches.current.getArea(),
                Searches.current.cityName,
                Searches.current.countryName,
                Searches.current.countryIso,
                miretteId.replace("_i", ""));
    }

    /**
     * Device location wins over the search; the double becomes a string by concatenation, e.g.
     * 48.85 gives "48.85".
     */
    private String getLatitude() {
        if (MyLocationManager.isUserLocationSet()) {
            return "" + MyLocationManager.getUserLocation().getLatitude();
        }
        return Searches.current.x;
    }

    private String getLongitude() {
        if (MyLocationManager.isUserLocationSet()) {
            return "" + MyLocationManager.getUserLocation().getLongitude();
        }
        return Searches.current.y;
    }

}
