/*
 * Frame layout that scales its first child through setScaleX/Y from one scale field, changed by
 * pinching or animated toward scaleCenterAd. Pinching clamps the scale between min(1,
 * scaleCenterAd) and 4. Starting a pinch cancels a handler timer that otherwise finishes the
 * hosting Activity 5 seconds after startDismissTimer. The timer is also cleared when the view is
 * detached.
 */
package com.selrino.selrino.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Layout scaling its child: pinch to zoom, an animated zoom to the centered ad and a timer closing the welcome ad
 */
public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;
    private static final long DISMISS_DELAY = 5000L;

    /**
     * Kept for the dismiss timer, which does nothing when this context is not an Activity or it is
     * already finishing.
     */
    private Context context;
    private ScaleGestureDetector scaleDetector;

    private float scale = 1.0f;
    /**
     * Target of performCenterAdAnimation; when below 1 it is also the lowest pinch zoom.
     */
    private float scaleCenterAd = 1.0f;

    private final Handler dismissHandler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).finish();
            }
        }
    };

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scaleDetector.onTouchEvent(motionEvent);
                // Returns true only while a pinch is in progress; other touches go on to the
                // layout's normal handling.
                return scaleDetector.isInProgress();
            }
        });
    }

    /**
     * Only stores the value; the child changes only when applyScaleAndTranslation runs.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setScaleCenterAd(float scaleCenterAd) {
        this.scaleCenterAd = scaleCenterAd;
    }

    public void applyScaleAndTranslation() {
        // Only the first child is scaled, around its pivot, which is its center by default;
        // without a child nothing happens.
        View child = getChildAt(0);
        if (child != null) {
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    public void performCenterAdAnimation(int duration) {
        // Starts from the current scale, so a zoomed layout animates back. Example: scale 2 and
        // scaleCenterAd 0.8 move to 0.8 over duration ms, easing in and out.
        ValueAnimator animator = ValueAnimator.ofFloat(scale, scaleCenterAd);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                applyScaleAndTranslation();
            }
        });
        animator.start();
    }

    public void startDismissTimer() {
        // Removing first makes repeated calls restart the 5 s countdown instead of queueing
        // several finishes.
        dismissHandler.removeCallbacks(dismissRunnable);
        dismissHandler.postDelayed(dismissRunnable, DISMISS_DELAY);
    }

    public void stopDismissTimer() {
        dismissHandler.removeCallbacks(dismissRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears a pending finish so a removed layout cannot close the Activity later.
        stopDismissTimer();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Any pinch cancels the automatic close, and nothing restarts it when the pinch ends.
        stopDismissTimer();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Example: scaleCenterAd 0.7, scale 1.2 and factor 0.5 give 0.6, clamped to 0.7; factor 5
        // gives 6, clamped to 4.
        float minZoom = Math.min(MIN_ZOOM, scaleCenterAd);
        setScale(Math.max(minZoom, Math.min(scale * detector.getScaleFactor(), MAX_ZOOM)));
        applyScaleAndTranslation();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
