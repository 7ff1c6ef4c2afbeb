// Stand-in for com.beloo.widget.chipslayoutmanager.ChipsLayoutManager (beloo ChipsLayoutManager, not served here).
// Written from DetailCompatActivity (keywords and weather lists): a RecyclerView.LayoutManager that lays its
// items out left to right in rows, starting a new row when the next item does not fit in the width or the row
// holds maxViewsInRow items. All items are laid out (the lists sit in a scroll view, with scrolling off the
// RecyclerView wraps its content). Row strategy 1 packs a row at the start, 4 spreads the row's spare width
// evenly around its items (the last row too only withLastRow(true)). The item gravity (resolver, else the
// child gravity) places an item vertically in its row: TOP (default), CENTER_VERTICAL or BOTTOM.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;

import java.util.ArrayList;
import java.util.List;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {

    private static final int STRATEGY_FILL_SPACE = 4;

    private int childGravity = Gravity.TOP;
    private IChildGravityResolver gravityResolver;
    private boolean scrollingEnabled = true;
    private int maxViewsInRow = 0;
    private int rowStrategy = 1;
    private boolean withLastRow = false;

    private int contentHeight = 0;
    private int scrollOffset = 0;

    private ChipsLayoutManager() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int viewWidth = widthOf(view);
            if (!row.isEmpty() && (rowWidth + viewWidth > width || (maxViewsInRow > 0 && row.size() >= maxViewsInRow))) {
                top += layoutRow(row, top, width - rowWidth, false);
                row.clear();
                rowWidth = 0;
            }
            row.add(view);
            rowWidth += viewWidth;
        }
        if (!row.isEmpty()) {
            top += layoutRow(row, top, width - rowWidth, true);
        }
        contentHeight = top + getPaddingBottom();

        scrollOffset = Math.min(scrollOffset, Math.max(0, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    private int layoutRow(List<View> row, int top, int spareWidth, boolean lastRow) {
        int rowHeight = 0;
        for (View view : row) {
            rowHeight = Math.max(rowHeight, heightOf(view));
        }
        int gap = 0;
        // Any strategy but 4 packs the row at the start here; the library's other strategies, such
        // as fill view or center, are not reproduced.
        if (rowStrategy == STRATEGY_FILL_SPACE && (!lastRow || withLastRow)) {
            gap = Math.max(0, spareWidth) / (row.size() + 1);
        }
        int left = getPaddingLeft() + gap;
        for (View view : row) {
            int viewWidth = widthOf(view);
            int viewHeight = heightOf(view);
            int gravity = gravityResolver != null ? gravityResolver.getItemGravity(getPosition(view)) : childGravity;
            int viewTop = top;
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                viewTop += (rowHeight - viewHeight) / 2;
            } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                viewTop += rowHeight - viewHeight;
            }
            layoutDecoratedWithMargins(view, left, viewTop, left + viewWidth, viewTop + viewHeight);
            left += viewWidth + gap;
        }
        return rowHeight;
    }

    private int widthOf(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int heightOf(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.min(Math.max(0, contentHeight - getHeight()), Math.max(0, scrollOffset + dy));
        int scrolled = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }

    public static class Builder {

        private final ChipsLayoutManager layoutManager = new ChipsLayoutManager();

        public Builder setChildGravity(int gravity) {
            layoutManager.childGravity = gravity;
            return this;
        }

        public Builder setScrollingEnabled(boolean isScrollingEnabled) {
            layoutManager.scrollingEnabled = isScrollingEnabled;
            return this;
        }

        public Builder setMaxViewsInRow(int maxViewsInRow) {
            layoutManager.maxViewsInRow = maxViewsInRow;
            return this;
        }

        public Builder setGravityResolver(IChildGravityResolver gravityResolver) {
            layoutManager.gravityResolver = gravityResolver;
            return this;
        }

        /**
         * Callers pass 1 (rows, items left to right), the only layout this stand-in has.
         */
        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setRowStrategy(int rowStrategy) {
            layoutManager.rowStrategy = rowStrategy;
            return this;
        }

        public Builder withLastRow(boolean withLastRow) {
            layoutManager.withLastRow = withLastRow;
            return this;
        }

        public ChipsLayoutManager build() {
            return layoutManager;
        }
    }
}
