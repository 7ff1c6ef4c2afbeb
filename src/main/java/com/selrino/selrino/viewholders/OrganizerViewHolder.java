/*
 * Keeps public references to a title, a container and a footer found in the item view. It has no
 * bind method, so whatever creates it must fill these views itself.
 */
package com.selrino.selrino.viewholders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;

public class OrganizerViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;
    public RelativeLayout containerView, footerView;

    public OrganizerViewHolder(View itemView) {
        super(itemView);

        titleTextView = itemView.findViewById(R.id.title);
        containerView = itemView.findViewById(R.id.container);
        footerView = itemView.findViewById(R.id.footer);
    }
}
