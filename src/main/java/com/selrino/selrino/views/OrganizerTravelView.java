/*
 * Organizer card with a distance label and a horizontal list of travel options. setup takes the
 * distance from the first travel element and passes all elements, together with the mirette, to
 * the adapter. init, run by every constructor, builds the list and adapter once, so repeated setup
 * calls only swap the data.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.adapters.OrganizerTravelItemAdapter;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.models.organizer.OrganizerItemTravel;

/**
 * Organizer card: distance to the event and travel time by each means of transport
 */
public class OrganizerTravelView extends RelativeLayout {

    private TextView mDistance;
    private OrganizerTravelItemAdapter adapter;

    public OrganizerTravelView(Context context) {
        super(context);
        init();
    }

    public OrganizerTravelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrganizerTravelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_organizer_travel, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDistance = findViewById(R.id.distance);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Options are laid out side by side in one horizontally scrolling row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new OrganizerTravelItemAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    public void setup(OrganizerItemTravel organizerItemTravel, Mirette mirette) {
        // Only the first element's distance is shown. With no elements the label is hidden, and
        // the adapter still receives the empty list and the mirette.
        if (!organizerItemTravel.getElements().isEmpty()) {
            mDistance.setText(organizerItemTravel.getElements().get(0).getDistance());
            mDistance.setVisibility(View.VISIBLE);
        } else {
            mDistance.setVisibility(View.GONE);
        }

        adapter.setData(organizerItemTravel.getElements(), mirette);
    }
}
