/*
 * A SwipeRefreshLayout that gives up a gesture once the finger moves sideways by more than the
 * touch slop. Horizontally scrolling children then keep the gesture instead of it starting a
 * pull-to-refresh.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrino.selrino.R;

public class SwipeRefreshLayoutSensitivity extends SwipeRefreshLayout {
    /**
     * Minimum movement, in pixels, the system treats as a drag. The value is scaled for the device
     * density.
     */
    private int mTouchSlop;
    private float mPrevX;
    /**
     * Set once this gesture moved too far sideways. It is cleared on the next ACTION_DOWN.
     */
    private boolean mDeclined;

    public SwipeRefreshLayoutSensitivity(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.setColorSchemeResources(R.color.accentLight, R.color.accent,
                R.color.accentDark);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = event.getX();
                mDeclined = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // After declining, every later move in the same gesture returns false without
                // asking the parent class again. For example, with a slop of 16 px, a 20 px
                // sideways move is declined.
                if (mDeclined || xDiff > mTouchSlop) {
                    mDeclined = true;
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }

}
