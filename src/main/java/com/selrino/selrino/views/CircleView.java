/*
 * Makes a LinearLayout square by forcing its measured height to match the width its parent offers.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CircleView extends LinearLayout {

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure still runs first so the children get measured; its height result is
        // then overwritten.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec size, not the measured width, so a 300 px spec yields a 300 x 300 view
        // whatever the children need.
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width); // Snap to width
    }
}
