/*
 * Shows the organizer details for one item passed in through the launching Intent, and lets the
 * user retry or leave when loading fails. onCreate copies the Intent extras into a Mirette, which
 * is then shared by the interest mark, the API request, the optional push row and the adapter. If
 * there is no id, the activity finishes at once. Otherwise setupView must run before loadData,
 * because loadData uses the loader and the adapter that setupView creates. The API callback parses
 * the JSON into OrganizerItem rows or shows a retry dialog that calls loadData again.
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.adapters.OrganizerItemAdapter;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.models.organizer.OrganizerItem;
import com.selrino.selrino.models.organizer.OrganizerItemPush;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SelrinoAPI;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * Organizer of Mirette
 */
public class OrganizerActivity extends AppCompatActivity {

    private static final String TAG = "OrganizerActivity";

    /**
     * Required: when the "id" extra is absent this stays null and onCreate finishes the activity
     * without loading anything.
     */
    private String id;
    /**
     * x and y keep 0 when their extras are absent and are copied into the Mirette through
     * setAddressX and setAddressY.
     */
    private double x = 0;
    private double y = 0;
    private String distance = "";
    private String title = "";
    private String addressGoogle = "";
    private String startDate = "";
    private String startTime = "";

    private View loader;

    private RecyclerView recyclerView;
    private OrganizerItemAdapter adapter;

    /**
     * When true, an OrganizerItemPush row is put at index 0 of the loaded list, so it shows above
     * every organizer item.
     */
    private boolean shouldShowPushItem;

    private Mirette mirette;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation in this activity goes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer);

        // Logged before the id check, so the event is recorded even when the activity then
        // finishes for a missing id.
        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowOrganizer, new Bundle());

        // Each extra is read only when present, so a missing one leaves the field default (null, 0
        // or "") in place.
        if(getIntent().hasExtra("id")){
            id = getIntent().getStringExtra("id");
        }
        if(getIntent().hasExtra("x")){
            x = getIntent().getDoubleExtra("x", 0);
        }
        if(getIntent().hasExtra("y")){
            y = getIntent().getDoubleExtra("y", 0);
        }
        if(getIntent().hasExtra("distance")){
            distance = getIntent().getStringExtra("distance");
        }
        if(getIntent().hasExtra("title")){
            title = getIntent().getStringExtra("title");
        }
        if(getIntent().hasExtra("addressGoogle")){
            addressGoogle = getIntent().getStringExtra("addressGoogle");
        }
        if(getIntent().hasExtra("startDate")){
            startDate = getIntent().getStringExtra("startDate");
        }
        if(getIntent().hasExtra("startTime")){
            startTime = getIntent().getStringExtra("startTime");
        }
        // Missing extra means false, so no push row.
        shouldShowPushItem = getIntent().getBooleanExtra("shouldShowPushItem", false);

        // The Mirette is built before the id check and is only used when the id is non-null.
        mirette = new Mirette();
        mirette.setId(id);
        mirette.setAddressX(x);
        mirette.setAddressY(y);
        mirette.setDistance(distance);
        mirette.setTitle(title);
        mirette.setAddressGoogle(addressGoogle);
        mirette.setStartDate(startDate);
        mirette.setStartTime(startTime);

        // finish() does not stop onCreate, so the else branch is what keeps setupView and loadData
        // from running without an id.
        if(this.id == null){
            Log.e(TAG, "Cannot open activity without mirette id");
            finish();
        } else {
            InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.OpenOrganizer, "");
            setupView();
            loadData();
        }
    }

    /**
     * Setup all views in the layouts
     */
    private void setupView() {
        loader = findViewById(R.id.loading);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so closing uses the same stay/bottom_out transition
                // as the back key.
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new OrganizerItemAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Load data from API using the id of the mirette
     */
    private void loadData() {
        // Shown on every call, including retries; the callback hides it first, whether or not the
        // load succeeded.
        loader.setVisibility(View.VISIBLE);
        new SelrinoAPI().getOrganizerDetail(mirette, new SelrinoAPIInterface() {
            @Override
            public void onFinish(String result) {
                loader.setVisibility(View.GONE);

                // Stays null when the result is null or when the parser returns null, and both
                // cases lead to the error dialog below.
                ArrayList<OrganizerItem> items = null;

                if(result != null){
                    items = JsonParser.getOrganizerItems(result);
                }

                // An empty but non-null list is not treated as an error and still goes to the
                // adapter, plus the push row if requested.
                if(items != null) {
                    if(shouldShowPushItem){
                        OrganizerItemPush push = new OrganizerItemPush();
                        push.setMirette(mirette);
                        items.add(0, push);
                    }
                    adapter.setData(items, mirette);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(OrganizerActivity.this, R.style.AlertDialog);
                    alert.setTitle(Localize.translate("app_error_detail_title"));
                    alert.setMessage(Localize.translate("app_error_detail_message"))
                            .setCancelable(false)
                            .setPositiveButton(Localize.translate("app_error_detail_button"), new DialogInterface.OnClickListener() {
                                // Retry closes the dialog and calls loadData again, which shows
                                // the loader and sends a new request; this can repeat any number
                                // of times.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    loadData();
                                }
                            })
                            .setNegativeButton(Localize.translate("app_cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel leaves the screen through onBackPressed, with the
                                    // same closing animation.
                                    onBackPressed();
                                }
                            });
                    AlertDialog dialog = alert.create();

                    // Skips showing the dialog when the activity is already finishing, for example
                    // after the user closed it before the response arrived.
                    if(!OrganizerActivity.this.isFinishing()) {
                        dialog.show();
                    }
                }

            }
        }).execute();
    }


    /**
     * Animate to close activity
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Called after super.onBackPressed so the closing transition replaces the default one.
        overridePendingTransition(R.anim.stay, R.anim.bottom_out);
    }
}
