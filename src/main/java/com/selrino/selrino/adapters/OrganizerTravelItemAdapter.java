/*
 * Lists travel options in a RecyclerView, each bound by its own holder. Every row, whatever travel
 * it shows, opens the same itinerary dialog aimed at the Mirette given to setData, using its
 * title, address and id.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.models.organizer.Travel;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.viewholders.OrganizerTravelItemViewHolder;

import java.util.ArrayList;

public class OrganizerTravelItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = OrganizerItemAdapter.class.getSimpleName();
    private ArrayList<Travel> data = new ArrayList<>();
    private Context context;
    /**
     * Must be non-null by the time a row is tapped, since the click handler reads it directly.
     */
    private Mirette mirette;


    public OrganizerTravelItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list and the Mirette together, then redraws every row.
     */
    public void setData(ArrayList<Travel> data, Mirette mirette) {
        this.data = data;
        this.mirette = mirette;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.organizer_travel_item, parent, false);
        return new OrganizerTravelItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrganizerTravelItemViewHolder organizerTravelItemViewHolder = (OrganizerTravelItemViewHolder)holder;
        Travel travel = data.get(position);
        organizerTravelItemViewHolder.bind(travel);

        // The Travel item is used only for display; the dialog's destination comes from the shared
        // Mirette, so tapping any row gives the same result.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLocationManager.showItineraryAlertDialog(context, mirette.getTitle(), mirette.getAddressGoogle(), mirette.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
