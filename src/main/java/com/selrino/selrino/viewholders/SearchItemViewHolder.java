/*
 * Fills one saved search into a history row: the date, the underlined city, two description lines
 * and a favorite star. Tapping the row logs an analytics event, loads that search into the
 * application's shared search state and marks the filters as changed. It then asks MainActivity
 * and the fragment's search container to refresh the header, location, filters and list. Tapping
 * the star toggles the favorite flag, saves all searches and redraws the whole history list.
 */
package com.selrino.selrino.viewholders;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.Application;
import com.selrino.selrino.MainActivity;
import com.selrino.selrino.R;
import com.selrino.selrino.adapters.SearchHistoryAdapter;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.models.Search;
import com.selrino.selrino.utils.AnalyticsHelper;

public class SearchItemViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout container;
    private TextView line1, line2, line3, line4;
    private ImageView favorite;
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * The fragment must be attached to a MainActivity when a row is tapped, because the click
     * handler casts getActivity() to it.
     */
    private TabFragment tabFragment;

    public SearchItemViewHolder(View itemView, SearchHistoryAdapter adapter, TabFragment fragment) {
        super(itemView);
        searchHistoryAdapter = adapter;
        tabFragment = fragment;

        container = itemView.findViewById(R.id.container);
        line1 = itemView.findViewById(R.id.text1);
        line2 = itemView.findViewById(R.id.text2);
        line3 = itemView.findViewById(R.id.text3);
        line4 = itemView.findViewById(R.id.text4);
        favorite = itemView.findViewById(R.id.favorite);
    }

    public void bind(final Search search) {
        line1.setText(search.getDate());
        line2.setText(search.getCity());
        // OR-ing in the underline flag keeps the existing paint flags, and setting it again on a
        // recycled row changes nothing.
        line2.setPaintFlags(line2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        line3.setText(search.getDescription1());
        line4.setText(search.getDescription2());

        // The star is hidden on every bind, although its icon is still set from the favorite flag.
        favorite.setVisibility(View.GONE);
        if (search.isFavorite) {
            favorite.setImageResource(R.drawable.star_fill_gray);
        } else {
            favorite.setImageResource(R.drawable.star_gray);
        }

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.logEvent(Application.getInstance().getApplicationContext(), AnalyticsHelper.EventName.ClicSelectSearchHistory, new Bundle());

                Application.getInstance().searches.loadSearch(search);

                // The flag is set after the search is loaded and before the interface updates
                // below.
                Searches.hasChangeFilters = true;
                ((MainActivity) tabFragment.getActivity()).updateHeaderLocationField();
                ((MainActivity) tabFragment.getActivity()).updateLocationIcon();
                // The search engine, location text and filters are rebuilt from the newly loaded
                // search. Then the list scrolls to the top and the full search engine is shown.
                tabFragment.getSearchContainerView().updateSearchEngine();
                tabFragment.getSearchContainerView().updateLocationTextView();
                tabFragment.getSearchContainerView().setupFilters();
                tabFragment.getSearchContainerView().animateFilterChange();
                tabFragment.listview.scrollVerticallyToPosition(0);
                tabFragment.getSearchContainerView().showFullSearchEngine();
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Search object is changed in place, so save() writes the new flag.
                // notifyDataSetChanged then rebinds every row, not only this one.
                search.isFavorite = !search.isFavorite;
                Application.getInstance().searches.save();
                searchHistoryAdapter.notifyDataSetChanged();
            }
        });
    }
}
