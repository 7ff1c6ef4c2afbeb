/*
 * Holds a logo image and a time label for one travel row. bind sets the logo from the drawable
 * resource id the Travel item supplies and the label from its time text, reusing the views found
 * once in the constructor.
 */
package com.selrino.selrino.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.models.organizer.Travel;

public class OrganizerTravelItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView logoImageView;
    public TextView timeTextView;

    public OrganizerTravelItemViewHolder(View itemView) {
        super(itemView);

        logoImageView = itemView.findViewById(R.id.logo);
        timeTextView = itemView.findViewById(R.id.time);
    }

    public void bind(Travel item) {
        logoImageView.setImageResource(item.getImageResourceId());
        timeTextView.setText(item.getTime());
    }
}
