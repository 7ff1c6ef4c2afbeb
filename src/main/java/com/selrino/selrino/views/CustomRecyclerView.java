/*
 * Lowers vertical fling velocity to 60 percent before passing it to the observable recycler view,
 * leaving horizontal flings unchanged.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

/**
 * Custom recycler view, used to slightly reduce vertical scrolling speed
 */
public class CustomRecyclerView extends ObservableRecyclerView
{
    public CustomRecyclerView(Context context)
    {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY)
    {
        // The product is computed as a double and cast back to int, truncating toward zero: 1000
        // becomes 600 and -1234 becomes -740.
        velocityY *= .6;
        return super.fling(velocityX, velocityY);
    }
}
