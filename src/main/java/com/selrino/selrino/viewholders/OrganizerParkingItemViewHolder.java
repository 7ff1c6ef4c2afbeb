/*
 * Holds the name, distance and status text views of one parking row and copies the matching
 * Parking fields into them in bind. The views are looked up once in the constructor and are
 * public, so an adapter can also reach them directly.
 */
package com.selrino.selrino.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.models.organizer.Parking;

public class OrganizerParkingItemViewHolder extends RecyclerView.ViewHolder {
    public TextView nameTextView, distanceTextView, statusTextView;

    public OrganizerParkingItemViewHolder(View itemView) {
        super(itemView);

        nameTextView = itemView.findViewById(R.id.name);
        distanceTextView = itemView.findViewById(R.id.distance);
        statusTextView = itemView.findViewById(R.id.status);
    }

    public void bind(Parking item) {
        nameTextView.setText(item.getName());
        distanceTextView.setText(item.getDistance());
        statusTextView.setText(item.getStatus());
    }
}
