/*
 * Custom view that fills a downward-pointing triangle spanning its whole bounds, in
 * colorPrimaryDark until setFillColor changes the paint.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selrino.selrino.R;

/**
 * A triangle pointing down, filled with one color
 */
public class Triangle extends View {

    /**
     * Created once and reused by onDraw, so drawing allocates nothing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public Triangle(Context context) {
        super(context);
        init();
    }

    public Triangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Triangle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
    }

    public void setFillColor(int color) {
        // Only changes the paint; the new color appears at the next redraw.
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Rebuilt on every draw from the current size, so a resize needs no extra handling.
        // Example: a 100 x 40 view gives corners (0,0) and (100,0) and apex (50,40).
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width / 2f, height);
        path.close();

        canvas.drawPath(path, paint);
    }
}
