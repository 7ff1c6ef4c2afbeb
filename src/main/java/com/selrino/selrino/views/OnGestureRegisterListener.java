/*
 * Touch listener that feeds every event to a GestureDetector and maps the detected gestures onto
 * abstract callbacks: single tap, long press and four swipe directions. The view that received the
 * latest touch is kept in a field, because the detector callbacks only get MotionEvents and must
 * pass that view on.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener turning touches into click, long click and swipe callbacks
 */
public abstract class OnGestureRegisterListener implements View.OnTouchListener {

    /**
     * A swipe needs more than 100 px of travel and more than 100 px/s of velocity, both on the
     * dominant axis.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;
    private View view;

    public OnGestureRegisterListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Stored before the event is forwarded, since the detector callbacks read it during that
        // call.
        this.view = view;
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeRight(View view);

    public abstract void onSwipeLeft(View view);

    public abstract void onSwipeBottom(View view);

    public abstract void onSwipeTop(View view);

    public abstract void onClick(View view);

    public abstract boolean onLongClick(View view);

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes onTouch return true, so the view keeps receiving the
            // rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick(view);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // The boolean from onLongClick is ignored.
            onLongClick(view);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event can be null when the detector did not see the matching down event.
            if (e1 == null || e2 == null) {
                return false;
            }

            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();

            // The larger travel picks the axis, and equal travel counts as vertical. Example:
            // diffX -150, diffY 40 and velocityX -300 give onSwipeLeft.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight(view);
                    } else {
                        onSwipeLeft(view);
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeBottom(view);
                } else {
                    onSwipeTop(view);
                }
                return true;
            }
            // Short or slow flings return false, leaving the event unconsumed.
            return false;
        }
    }
}
