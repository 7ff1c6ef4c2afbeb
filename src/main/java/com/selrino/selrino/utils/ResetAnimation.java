package com.selrino.selrino.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the height of a view from its current height to a target height
 */
public class ResetAnimation extends Animation {

    private final View view;
    private final int targetHeight;
    private final int startHeight;

    public ResetAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        // the height being dragged is in the layout params, not yet laid out
        this.startHeight = view.getLayoutParams() != null && view.getLayoutParams().height > 0 ? view.getLayoutParams().height : view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
