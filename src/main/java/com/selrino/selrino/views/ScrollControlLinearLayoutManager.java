/*
 * LinearLayoutManager with a switch that, when off, reports that neither axis can scroll, so the
 * RecyclerView does not scroll for user gestures.
 */
package com.selrino.selrino.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose scrolling can be turned off (while the feed is loading)
 */
public class ScrollControlLinearLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled;

    public ScrollControlLinearLayoutManager(Context context, int orientation, boolean reverseLayout, boolean scrollEnabled) {
        super(context, orientation, reverseLayout);
        this.isScrollEnabled = scrollEnabled;
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // The flag can only disable scrolling; the orientation still decides which axis may
        // scroll.
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }
}
