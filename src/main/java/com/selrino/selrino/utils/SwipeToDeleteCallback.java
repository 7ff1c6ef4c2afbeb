/*
 * Lets the user swipe a list item leftwards to delete it, painting a coloured box with a
 * translated delete label behind the item as it slides. ItemTouchHelper calls onChildDraw on each
 * frame of the swipe and onSwiped once the swipe completes. The adapter supplies both the delete
 * action and the Context used for the colour, sizes and font.
 */
package com.selrino.selrino.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.adapters.HorizontalMiretteAdapter;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private HorizontalMiretteAdapter mAdapter;

    public SwipeToDeleteCallback(HorizontalMiretteAdapter adapter) {
        // Zero drag flags disable dragging, and only LEFT swipes are enabled, so dX in onChildDraw
        // is normally zero or negative.
        super(0, ItemTouchHelper.LEFT);
        mAdapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false here is consistent with reordering being disabled by the zero drag
        // flags.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe finishes and handed to the adapter, which removes
        // the item.
        int position = viewHolder.getAdapterPosition();
        mAdapter.deleteMirette(position);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Calling super first lets the default callback translate the item view by dX before the
        // box is drawn on the same canvas.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;

        int margin = Utils.pxToDp(20, mAdapter.getContext());
        ColorDrawable background = new ColorDrawable(ContextCompat.getColor(mAdapter.getContext(), R.color.accentDark));

        // The box starts at the view's right edge and widens with the swipe distance, inset by
        // margin. Example: right=1000, top=0, bottom=400, dX=-300, margin=20 gives left=680,
        // top=20, right=980, bottom=340.
        if (dX < 0) {
            // Draw the delete background
            background.setBounds(
                    itemView.getRight() + (int)dX - margin,
                    itemView.getTop() + margin,
                    itemView.getRight() - margin,
                    itemView.getBottom() - 3*margin);
        } else {
            // Hide the background when not swiping left
            background.setBounds(0, 0, 0, 0);
        }

        background.draw(canvas);

        // The label's rectangle is computed outside the if/else, so it uses the swipe-based bounds
        // whatever the sign of dX.
        String text = Localize.translate("app_favorite_delete");
        drawText(text, canvas, new RectF(         itemView.getRight() + (int)dX - margin,
                itemView.getTop() + margin,
                itemView.getRight() - margin,
                itemView.getBottom() - 3*margin));

    }

    private void drawText(String text, Canvas c, RectF button) {
        float textSize = Utils.spToPx(16, mAdapter.getContext());
        Typeface tf = Typeface.createFromAsset(mAdapter.getContext().getAssets(), "fonts/proxima.otf");

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextSize(textSize);
        p.setTypeface(tf);

        float textWidth = p.measureText(text);
        // Subtracting half the measured width centres the text horizontally; adding half the text
        // size to centerY puts the baseline below the centre so the glyphs sit roughly mid-box.
        c.drawText(text, button.centerX()-(textWidth/2), button.centerY()+(textSize/2), p);
    }
}
