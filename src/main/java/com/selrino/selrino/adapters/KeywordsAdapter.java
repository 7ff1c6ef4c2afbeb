/*
 * Shows keywords in a RecyclerView and, at construction, picks at most one keyword the account
 * does not follow yet to be bound with the animation flag set.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.models.Keyword;
import com.selrino.selrino.viewholders.KeywordViewHolder;

import java.util.ArrayList;
import java.util.Random;

public class KeywordsAdapter extends RecyclerView.Adapter<KeywordViewHolder> {

    private ArrayList<Keyword> data;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Stays -1 when the list is empty or the account follows every keyword; no position equals -1,
     * so then no row animates.
     */
    private int keywordIndexToAnimate = -1;

    public KeywordsAdapter(Context context, ArrayList<Keyword> data) {
        this.context = context;

        // Pick a random keyword the user does not follow yet to animate
        for (int i = 0; i < data.size(); i++) {
            Keyword keyword = data.get(i);
            if(!Application.getInstance().getAccount().isFollowingKeyword(keyword.getId()))
            if (keywordIndexToAnimate == -1 || new Random().nextBoolean()) {
                keywordIndexToAnimate = i;
            }
        }

        this.data = data;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public KeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.keyword, null);
        return new KeywordViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(KeywordViewHolder viewHolder, final int position) {
        viewHolder.bind(data.get(position), position == keywordIndexToAnimate);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
