/*
 * Shows the application's search history in a RecyclerView, reading the shared
 * Application.getInstance().searches.history list directly for both the row count and each row's
 * content. Each row holder receives this adapter and the owning TabFragment along with its view.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.viewholders.SearchItemViewHolder;

public class SearchHistoryAdapter extends  RecyclerView.Adapter<SearchItemViewHolder> {

    private Context context;
    private TabFragment tabFragment;
    /**
     * Fetched once in the constructor from the given context, then reused for every row.
     */
    private LayoutInflater mInflater;

    public SearchHistoryAdapter(Context context, TabFragment tabFragment) {
        super();
        this.context = context;
        this.tabFragment = tabFragment;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.search_item, null);
        return new SearchItemViewHolder(v, this, tabFragment);
    }

    @Override
    public void onBindViewHolder(SearchItemViewHolder holder, int position) {
        // Rows follow the order of the shared history list; any change to that list needs a notify
        // call on this adapter before the RecyclerView redraws.
        holder.bind(Application.getInstance().searches.history.get(position));
    }

    @Override
    public int getItemCount() {
        return Application.getInstance().searches.history.size();
    }
}
