/*
 * Lets outside code observe touch events as they pass this layout's interception step, before its
 * children receive them, without changing how those events are routed.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeLayoutTouchInterceptor  extends RelativeLayout {

    public View.OnTouchListener onTouchListener;

    public RelativeLayoutTouchInterceptor(Context context) {
        super(context);
    }

    public RelativeLayoutTouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutTouchInterceptor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (onTouchListener != null) {
            // The listener's return value is ignored, so it can watch events but not consume them.
            onTouchListener.onTouch(this, event);
        }

        // Whether to intercept is still decided by the standard RelativeLayout behaviour.
        return super.onInterceptTouchEvent(event);
    }
}
