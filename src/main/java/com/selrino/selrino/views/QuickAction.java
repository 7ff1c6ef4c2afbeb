/*
 * Builds a popup menu. The constructor inflates an empty container inside a focusable PopupWindow,
 * addActionItem appends one row per ActionItem, and show drops the window below an anchor view.
 * Tapping a row reports the menu, the row's position and its action id to the item listener, then
 * dismisses the window, which reaches the dismiss listener through onDismiss. Both listeners are
 * read only when an event happens, so they can be set before or after items are added.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrino.selrino.R;

/**
 * Popup menu listing action items, shown under its anchor view
 */
public class QuickAction implements PopupWindow.OnDismissListener {

    private Context context;
    private LayoutInflater inflater;
    private PopupWindow mWindow;
    private LinearLayout mTrack;
    /**
     * Position given to the next row added; rows are numbered 0, 1, 2 in the order they are added.
     */
    private int mChildPos = 0;

    private OnActionItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;

    public QuickAction(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.popup_quick_action, null);
        mTrack = rootView.findViewById(R.id.tracks);

        mWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background drawable set and outside touches enabled, a tap outside the popup
        // closes it.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
        mWindow.setOnDismissListener(this);
    }

    public void addActionItem(final ActionItem action) {
        View container = inflater.inflate(R.layout.item_quick_action, mTrack, false);

        ImageView img = container.findViewById(R.id.iv_icon);
        TextView text = container.findViewById(R.id.tv_title);

        if (action.getIcon() != null) {
            img.setImageDrawable(action.getIcon());
        } else {
            img.setVisibility(View.GONE);
        }

        if (action.getTitle() != null) {
            text.setText(action.getTitle());
        } else {
            text.setVisibility(View.GONE);
        }

        // Captured here so each row keeps its own position: the third row added reports pos 2
        // however many rows follow it.
        final int pos = mChildPos;
        final int actionId = action.getActionId();

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
                }
                // Dismissing after the callback also runs onDismiss, and through it the dismiss
                // listener.
                mWindow.dismiss();
            }
        });

        mTrack.addView(container);
        mChildPos++;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }

    @Override
    public void onDismiss() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
