/*
 * Shows one place on a full-screen map. onCreate reads the place from the launching Intent, fills
 * the title and address views and asks the map fragment for its map. The map calls back
 * onMapReady, which drops a marker at the place, styles the map and moves the camera to it. The
 * Intent extras are copied into fields in onCreate because onMapReady runs later and reads them
 * from there.
 */
package com.selrino.selrino;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "MapActivity";

    /**
     * Passed unchanged to the itinerary dialog when the address is tapped.
     */
    private String id;
    /**
     * Used as the latitude in onMapReady; 0 when the Intent has no "x" extra.
     */
    private double x;
    /**
     * Used as the longitude in onMapReady; 0 when the Intent has no "y" extra.
     */
    private double y;
    private String address;
    private String title;
    /**
     * Chooses a zoom of 4 instead of 15 in onMapReady.
     */
    private boolean isPartnerSponso;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept the inflation of every view in this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        id = getIntent().getStringExtra("id");
        x = getIntent().getDoubleExtra("x", 0);
        y = getIntent().getDoubleExtra("y", 0);
        address = getIntent().getStringExtra("address");
        title = getIntent().getStringExtra("title");
        isPartnerSponso = getIntent().getBooleanExtra("isPartnerSponso", false);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(title);

        TextView addressTextView = findViewById(R.id.address);
        // A null or empty address hides the view entirely, so it takes no space and cannot be
        // tapped.
        if (address == null || address.isEmpty()) {
            addressTextView.setVisibility(View.GONE);
        } else {
            addressTextView.setText(address);
            addressTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Passes the title, address and id to MyLocationManager to show the itinerary
                    // dialog.
                    MyLocationManager.showItineraryAlertDialog(MapActivity.this, title, address, id);
                }
            });
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Without the fragment, getMapAsync is never called and onMapReady never runs, so the
        // screen shows the texts but no map.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the reverse animation replaces the default exit animation of the
        // finishing activity.
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Any exception here is only logged, so a failure part way leaves the map as far as it was
        // set up.
        try {
            LatLng coordinates = new LatLng(x, y);

            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(coordinates)
                    .title(title)
                    .icon(BitmapDescriptorFactory.fromBitmap(Utils.resizeMapIcons(this, "marker", Utils.dpToPx(40, this), Utils.dpToPx(65, this)))));
            // The info window shows the marker title, so it is opened only when there is a title
            // to show.
            if (marker != null && title != null && !title.isEmpty()) {
                marker.showInfoWindow();
            }
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));

            int zoom = isPartnerSponso ? 4 : 15;
            // zoomTo runs first and newLatLng keeps the current zoom, so the camera ends on the
            // place at the chosen level.
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(coordinates));
            Log.i(TAG, "Map successfully loaded");
        } catch (Exception e) {
            Log.e(TAG, "error loading map", e);
        }
    }
}
