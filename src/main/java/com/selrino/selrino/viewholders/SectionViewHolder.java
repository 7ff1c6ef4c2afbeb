/*
 * Row holder for a section header in a RecyclerView, which finds the title TextView once and sets
 * its text on each bind.
 */
package com.selrino.selrino.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;

public class SectionViewHolder extends RecyclerView.ViewHolder {
    private TextView title;

    public SectionViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }

    public void bind(String title) {
        this.title.setText(title);
    }
}
