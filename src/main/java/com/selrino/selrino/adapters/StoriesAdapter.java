/*
 * Shows a list of stories in a RecyclerView, inflating a story_item row per entry and handing
 * binding to StoryViewHolder. The list is supplied later through setData, which refreshes every
 * row; until then the adapter reports zero items.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.basic.Story;
import com.selrino.selrino.viewholders.StoryViewHolder;

import java.util.ArrayList;

public class StoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "StoriesAdapter";
    private ArrayList<Story> stories;
    private Context context;

    // CONSTRUCTOR //

    public StoriesAdapter(Context context) {
        this.context = context;
    }

    // METHODS //

    public void setData(ArrayList<Story> _stories) {
        // Keeps the caller's list by reference, and a null list yields a count of zero.
        stories = _stories;
        notifyDataSetChanged();
    }

    // RECYCLER VIEW ADAPTER METHODS //

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_item, parent, false);
        return new StoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder producing only StoryViewHolder instances, whatever
        // the viewType.
        StoryViewHolder viewHolder = (StoryViewHolder) holder;
        // Passes the whole list and the position instead of a single Story, so the holder picks
        // its own item.
        viewHolder.bind(context, stories, position);
    }

    @Override
    public int getItemCount() {
        if (stories == null) return 0;
        return stories.size();
    }
}
