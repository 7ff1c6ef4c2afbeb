/*
 * Renders a mixed list of objects as rows of different kinds: audio players, premium cards, story
 * sliders, reviews, and a default horizontal list row for everything else. getItemViewType maps
 * each item's class to a type number, onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder dispatches on the holder's class to its bind method. The default holder
 * also receives the owning TabFragment and fixed card sizes computed once in the constructor.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.basic.AudioPlayer;
import com.selrino.selrino.basic.MessageTitle;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.basic.Review;
import com.selrino.selrino.basic.StorySlider;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.viewholders.AudioPlayerViewHolder;
import com.selrino.selrino.viewholders.HorizontalViewHolder;
import com.selrino.selrino.viewholders.PremiumViewHolder;
import com.selrino.selrino.viewholders.ReviewViewHolder;
import com.selrino.selrino.viewholders.StorySliderViewHolder;

import java.util.ArrayList;

public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * The caller's list is kept, not copied, and this class sends no change notifications for it.
     */
    private ArrayList<Object> items;
    private Context context;
    private TabFragment tabFragment;
    //Width & height of Mirette.
    private int width, height;

    public HorizontalRecyclerViewAdapter(Context context, ArrayList<Object> objects, TabFragment tabFragment) {
        this.context = context;
        this.items = objects;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Computed once from 100 and 160 through Utils.dpToPx and passed to every default row
        // holder.
        width = Utils.dpToPx(100, context);
        height = Utils.dpToPx(160, context);
        this.tabFragment = tabFragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Type numbers: 0 audio player, 2 premium MirettesArrayList, 3 story slider, 4 review, and
        // 1 for everything else, including a MirettesArrayList that is not premium.
        if (items.get(position) instanceof AudioPlayer) {
            return 0;
        } else if(items.get(position) instanceof MirettesArrayList) {

            if (((MirettesArrayList) items.get(position)).isPremium()) {
                return 2;
            }
        } else if(items.get(position) instanceof StorySlider) {
            return 3;
        } else if(items.get(position) instanceof Review) {
            return 4;
        }

        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_player, parent, false);
            return new AudioPlayerViewHolder(context, view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mirette_premium, parent, false);
            return new PremiumViewHolder(context, view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_slider, parent, false);
            return new StorySliderViewHolder(context, view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review, parent, false);
            return new ReviewViewHolder(context, view);
        }

        // Type 1 and any unmatched type fall through to the default row, inflated with the cached
        // inflater and no parent.
        View view = mInflater.inflate(R.layout.horizontal_listview, null);
        return new HorizontalViewHolder(context, view, tabFragment, width, height);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Dispatches on the holder's class, which follows from the holder created for the view
        // type. A premium row binds only the first element of its MirettesArrayList, so that list
        // must hold at least one item.
        if (viewHolder instanceof AudioPlayerViewHolder) {
            ((AudioPlayerViewHolder)viewHolder).bind( (AudioPlayer) items.get(position));
        } else if(viewHolder instanceof PremiumViewHolder) {
            ((PremiumViewHolder)viewHolder).bind((Mirette) ((MirettesArrayList) items.get(position)).get(0));
        } else if(viewHolder instanceof StorySliderViewHolder) {
            ((StorySliderViewHolder)viewHolder).bind((StorySlider) items.get(position));
            ((StorySliderViewHolder) viewHolder).updateSpacer(position);
        } else if(viewHolder instanceof ReviewViewHolder) {
            ((ReviewViewHolder)viewHolder).bind((Review) items.get(position));
        } else {
            // Tells the default row whether a MessageTitle sits directly above it; position 0 has
            // no predecessor and gives false.
            boolean isPreviousItemATitle = (position - 1) >= 0 && items.get(position - 1) instanceof MessageTitle;
            ((HorizontalViewHolder) viewHolder).bind(items.get(position), position, isPreviousItemATitle);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
