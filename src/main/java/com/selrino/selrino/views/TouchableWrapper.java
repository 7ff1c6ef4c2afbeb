/*
 * A FrameLayout that watches touches on its children without consuming them. It notifies a
 * listener when each touch starts, and again when a touch ends if it lasted more than 200 ms, as a
 * drag of the map does. Short taps produce only the start notification.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    private static final long SCROLL_TIME = 200L; // Time in milliseconds.
    /**
     * Uptime of the last ACTION_DOWN. It is compared with the ACTION_UP time.
     */
    private long lastTouched = 0L;
    private UpdateMapAfterUserInteraction updateMapAfterUserInteraction;
    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchableWrapper(Context context) {
        super(context);
    }
    /**
     * Always passes the event on to super and returns its result, so children such as the map
     * still receive every touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                if(updateMapAfterUserInteraction != null) {
                    updateMapAfterUserInteraction.onUpdateMapBeforeUserInteraction();
                }
                break;
            case MotionEvent.ACTION_UP:
                final long now = SystemClock.uptimeMillis();
                // For example, a down at 1000 and an up at 1150 gives 150, which is not above 200,
                // so there is no callback. An up at 1300 gives 300 and fires it. uptimeMillis does
                // not jump when the wall clock changes.
                if (now - lastTouched > SCROLL_TIME) {
                    if(updateMapAfterUserInteraction != null) {
                        updateMapAfterUserInteraction.onUpdateMapAfterUserInteraction();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Both callbacks run on the UI thread during touch dispatch.
     */
    public interface UpdateMapAfterUserInteraction {
         void onUpdateMapAfterUserInteraction();
        void onUpdateMapBeforeUserInteraction();
    }

    /**
     * Passing null stops all callbacks.
     */
    public void setUpdateMapAfterUserInteraction(UpdateMapAfterUserInteraction updateMapAfterUserInteraction) {
        this.updateMapAfterUserInteraction = updateMapAfterUserInteraction;
    }

}
