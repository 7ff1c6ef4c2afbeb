/*
 * Lists parking entries in a RecyclerView, one layout per row, with the row's own holder doing the
 * binding. Tapping a row opens the itinerary dialog for that parking, using its name and its X and
 * Y values joined as one "x,y" string.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.models.organizer.Parking;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.viewholders.OrganizerParkingItemViewHolder;

import java.util.ArrayList;

public class OrganizerParkingItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = OrganizerItemAdapter.class.getSimpleName();
    /**
     * Empty until setData, so the list shows no rows at first.
     */
    private ArrayList<Parking> data = new ArrayList<>();
    private Context context;


    public OrganizerParkingItemAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Parking> data) {
        this.data = data;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.organizer_parking_item, parent, false);
        return new OrganizerParkingItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrganizerParkingItemViewHolder organizerParkingItemViewHolder = (OrganizerParkingItemViewHolder)holder;
        final Parking parking = data.get(position);
        organizerParkingItemViewHolder.bind(parking);

        // Each bind sets a new listener over the old one, so a recycled row always routes to the
        // parking it now shows. If getX() returns 48.85 and getY() returns 2.35, the destination
        // passed is "48.85,2.35".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLocationManager.showItineraryAlertDialog(context,parking.getName(), parking.getX() + "," + parking.getY(), null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
