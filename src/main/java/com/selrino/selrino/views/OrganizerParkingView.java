/*
 * Shows a vertical list of parking entries on an organizer card. init inflates the layout and
 * attaches a new adapter, and setup hands the parking item's elements to that adapter. Every
 * constructor runs init, so setup can be called as soon as the view exists, and each call replaces
 * the list shown.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.adapters.OrganizerParkingItemAdapter;
import com.selrino.selrino.models.organizer.OrganizerItemParking;

/**
 * Organizer card listing the parkings near the event
 */
public class OrganizerParkingView extends RelativeLayout {

    private OrganizerParkingItemAdapter adapter;

    public OrganizerParkingView(Context context) {
        super(context);
        init();
    }

    public OrganizerParkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrganizerParkingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_organizer_parking, this);
        // Full width and content height, kept when a parent adds the view without giving its own
        // params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new OrganizerParkingItemAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    public void setup(OrganizerItemParking organizerItemParking) {
        adapter.setData(organizerItemParking.getElements());
    }
}
