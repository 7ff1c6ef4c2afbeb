/*
 * Lists news items in a RecyclerView and reports the id of a tapped item to a handler. The list
 * starts empty, and setData replaces both the list and the handler before a full refresh, so rows
 * exist only after setData has run.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.intefaces.NewsSelectedHandler;
import com.selrino.selrino.models.News;
import com.selrino.selrino.viewholders.NewsViewHolder;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final static private String TAG = OrganizerItemAdapter.class.getSimpleName();

    private ArrayList<News> data;
    private NewsSelectedHandler handler;
    private Context context;

    public NewsAdapter(Context context) {
        this.data = new ArrayList<>();
        this.context = context;
    }

    /**
     * The given list is kept as it is, not copied.
     */
    public void setData(ArrayList<News> data, NewsSelectedHandler handler) {
        this.handler = handler;
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NewsViewHolder holder = (NewsViewHolder) viewHolder;
        final News news = this.data.get(position);
        holder.setup(news);

        // The id is captured at bind time, so a click reports the item this row was last bound to.
        // The handler field is read at click time, so the handler from the latest setData receives
        // it.
        final Integer id = news.getId();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.selected(id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
