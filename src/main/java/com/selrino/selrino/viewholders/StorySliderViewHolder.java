/*
 * Row holder that nests a horizontal stories carousel inside a vertical feed. The inner
 * RecyclerView and its StoriesAdapter are created once per holder, and each bind only swaps the
 * adapter's data. updateSpacer shows the top spacer for position 0 only.
 */
package com.selrino.selrino.viewholders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.adapters.StoriesAdapter;
import com.selrino.selrino.basic.StorySlider;

public class StorySliderViewHolder extends RecyclerView.ViewHolder {

    private View spacer;
    private RecyclerView recyclerView;
    private StoriesAdapter storiesAdapter;

    public StorySliderViewHolder(Context context, View itemView) {
        super(itemView);
        spacer = itemView.findViewById(R.id.spacer);
        recyclerView = itemView.findViewById(R.id.recyclerView);
        // Horizontal and not reversed, so stories scroll left to right inside the vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        storiesAdapter = new StoriesAdapter(context);
        recyclerView.setAdapter(storiesAdapter);
    }

    public void bind(StorySlider storySlider) {
        // The adapter created in the constructor is reused across recycles; only its data changes.
        storiesAdapter.setData(storySlider.getStories());
    }

    /**
     * The first item of the feed keeps a space at its top
     */
    public void updateSpacer(int position) {
        spacer.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }
}
