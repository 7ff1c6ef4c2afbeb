/*
 * Holds the views of one item in a horizontal list. They are looked up once by id, so an adapter
 * can fill them on each bind without calling findViewById again. Each public field is assigned in
 * the constructor, and nothing is bound here.
 */
package com.selrino.selrino.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.R;
import com.selrino.selrino.views.DistanceTextView;

public class HorizontalMiretteViewHolder extends RecyclerView.ViewHolder {
    public View selectorView;
    public SimpleDraweeView image;
    public SimpleDraweeView imageCategory;
    public View dateContainer;
    public TextView dateFrom1;
    public TextView dateFromTime1;
    public TextView dateDash;
    public TextView dateTo1;
    public TextView dateToTime1;
    public TextView hour;
    public TextView price;
    public TextView title;
    public TextView business;
    public DistanceTextView distance;
    public TextView isNew;
    public ImageView exired;
    public TextView badgeCounter;

    private View container;

    public HorizontalMiretteViewHolder(View itemView) {
        super(itemView);

        // Ids are resolved against this row's layout; findViewById returns null for any id the
        // layout lacks.
        selectorView = itemView.findViewById(R.id.selector);
        image = itemView.findViewById(R.id.image);
        imageCategory = itemView.findViewById(R.id.image_category);
        dateContainer = itemView.findViewById(R.id.date_container);
        // Dates come as two date/time pairs, dateFrom1/dateFromTime1 and dateTo1/dateToTime1, with
        // dateDash between them.
        dateFrom1 = itemView.findViewById(R.id.dateFrom);
        dateFromTime1 = itemView.findViewById(R.id.dateFromTime);
        dateDash = itemView.findViewById(R.id.timesep);
        dateTo1 = itemView.findViewById(R.id.dateTo);
        dateToTime1 = itemView.findViewById(R.id.dateToTime);
        hour = itemView.findViewById(R.id.hour);
        price = itemView.findViewById(R.id.price);
        title = itemView.findViewById(R.id.title);
        business = itemView.findViewById(R.id.business);
        distance = itemView.findViewById(R.id.distance);
        isNew = itemView.findViewById(R.id.isNew);
        exired = itemView.findViewById(R.id.exired);
        badgeCounter = itemView.findViewById(R.id.badge_counter);
    }
}
