/*
 * Shows organizer items in a RecyclerView as two kinds of card: a review card for feedback items
 * and a generic card for every other item. setData swaps in the caller's list and the Mirette some
 * cards need, then refreshes everything. Binding a generic card sets its title and builds a fresh
 * custom view inside the card's container, chosen by the item's subclass: push, parking, travel,
 * events slider or weather. A feedback card is bound through ReviewViewHolder with only the item's
 * title.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.basic.Review;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.models.organizer.OrganizerItem;
import com.selrino.selrino.models.organizer.OrganizerItemEvents;
import com.selrino.selrino.models.organizer.OrganizerItemFeedback;
import com.selrino.selrino.models.organizer.OrganizerItemParking;
import com.selrino.selrino.models.organizer.OrganizerItemPush;
import com.selrino.selrino.models.organizer.OrganizerItemTravel;
import com.selrino.selrino.models.organizer.OrganizerItemWeather;
import com.selrino.selrino.viewholders.OrganizerViewHolder;
import com.selrino.selrino.viewholders.ReviewViewHolder;
import com.selrino.selrino.views.MiretteSlider;
import com.selrino.selrino.views.OrganizerParkingView;
import com.selrino.selrino.views.OrganizerPushView;
import com.selrino.selrino.views.OrganizerTravelView;
import com.selrino.selrino.views.OrganizerWeatherView;

import java.util.ArrayList;

public class OrganizerItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = OrganizerItemAdapter.class.getSimpleName();
    /**
     * Starts empty so getItemCount returns 0 before setData is called.
     */
    private ArrayList<OrganizerItem> data = new ArrayList<>();
    private Context context;
    /**
     * Passed to the push and travel views; it stays null until setData runs.
     */
    private Mirette mirette;

    public OrganizerItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it appear only after
     * another notify call.
     */
    public void setData(ArrayList<OrganizerItem> data, Mirette mirette) {
        this.data = data;
        this.mirette = mirette;
        notifyDataSetChanged();
    }

    /**
     * Feedback items are type 1 and all others type 0; onCreateViewHolder relies on exactly these
     * two values.
     */
    @Override
    public int getItemViewType(int position) {
        final OrganizerItem item = data.get(position);

        if (item instanceof OrganizerItemFeedback){
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the generic card; any other type inflates the review layout, whose
        // holder also receives the adapter's context.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.organizer_item, parent, false);
            return new OrganizerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review, parent, false);
            return new ReviewViewHolder(context, view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final OrganizerItem item = data.get(position);

        if (holder instanceof OrganizerViewHolder) {
            OrganizerViewHolder organizerViewHolder = (OrganizerViewHolder) holder;

            // A null title hides the title view, while an empty string still leaves it visible.
            if (item.getTitle() != null) {
                organizerViewHolder.titleTextView.setText(item.getTitle());
                organizerViewHolder.titleTextView.setVisibility(View.VISIBLE);
            } else {
                organizerViewHolder.titleTextView.setVisibility(View.GONE);
            }

            // The checks run in order and the first matching subclass wins; each bind creates a
            // new view rather than reusing the one from a recycled card. Events items must hold a
            // MirettesArrayList, since getElements() is cast to that type.
            RelativeLayout customView = null;
            if (item instanceof OrganizerItemPush) {
                OrganizerPushView organizerPushView = new OrganizerPushView(context);
                organizerPushView.setup(mirette);
                customView = organizerPushView;

            } else if (item instanceof  OrganizerItemParking) {
                final OrganizerItemParking organizerParking = (OrganizerItemParking)(item);
                OrganizerParkingView organizerParkingView = new OrganizerParkingView(context);
                organizerParkingView.setup(organizerParking);
                customView = organizerParkingView;

            } else if (item instanceof  OrganizerItemTravel) {
                final OrganizerItemTravel organizerTravel = (OrganizerItemTravel)(item);
                OrganizerTravelView organizerTravelView = new OrganizerTravelView(context);
                organizerTravelView.setup(organizerTravel, mirette);
                customView = organizerTravelView;

            } else if (item instanceof OrganizerItemEvents) {
                OrganizerItemEvents organizerItemEvents = (OrganizerItemEvents)(item);
                MiretteSlider miretteSlider = new MiretteSlider(context);
                miretteSlider.setup((MirettesArrayList)organizerItemEvents.getElements());
                customView = miretteSlider;

            } else if (item instanceof OrganizerItemWeather) {
                OrganizerItemWeather weatherItem = (OrganizerItemWeather)(item);
                OrganizerWeatherView weatherView = new OrganizerWeatherView(context);
                weatherView.setup(weatherItem);
                customView = weatherView;
            }

            // Clearing first keeps a recycled card from showing the previous item's view next to
            // the new one.
            organizerViewHolder.containerView.removeAllViews();
            if (customView != null) {
                organizerViewHolder.containerView.addView(customView);
                organizerViewHolder.containerView.setVisibility(View.VISIBLE);
            } else {
                // Reached for a type 0 item whose subclass matches none of the branches above,
                // leaving the card with only its title.
                organizerViewHolder.containerView.setVisibility(View.GONE);
                Log.e(TAG,"Error customView is null");
            }

            // The footer is hidden on every generic card.
            organizerViewHolder.footerView.setVisibility(View.GONE);

        } else if (holder instanceof ReviewViewHolder) {
            ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;
            // The review shows only the item's title; the first argument is 0 for every item.
            reviewViewHolder.bind(new Review(0,item.getTitle()));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
