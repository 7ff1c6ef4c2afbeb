/*
 * Horizontal row of equal-width bars, one per media; each bar's white fill is scaled horizontally
 * from its left edge. setMediasCount rebuilds the bars with 5 s durations, and setMediaDuration
 * overrides them. startMedias fills the earlier bars, empties the rest and animates the chosen bar
 * linearly over its duration, then calls the listener's onComplete when the bar fills without
 * being cancelled. One animator field holds the running animation, and a per-animation cancelled
 * flag keeps a cancelled run from reporting completion.
 */
package com.selrino.selrino.views.mediasprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Row of progress bars, one per media of a story; the current one fills up during the media's duration
 */
public class MediasProgressView extends LinearLayout {

    private static final int DEFAULT_DURATION = 5000;

    /**
     * Fill views by media index; after setMediasCount they match durations in order and size.
     */
    private final ArrayList<View> progressFills = new ArrayList<>();
    /**
     * Empty until setMediasCount, so startMedias and setMediaDuration do nothing before it.
     */
    private int[] durations = new int[0];
    private ValueAnimator animator;
    private MediasProgressListener mediasProgressListener;

    public interface MediasProgressListener {
        void onComplete();
    }

    public MediasProgressView(Context context) {
        super(context);
        init();
    }

    public MediasProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediasProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setMediasProgressListener(MediasProgressListener mediasProgressListener) {
        this.mediasProgressListener = mediasProgressListener;
    }

    public void setMediasCount(int mediasCount) {
        // Stops the animation before its fill view is removed.
        cancelAnimation();
        removeAllViews();
        progressFills.clear();
        // A count of 0 leaves no bars; a negative count makes the array creation throw.
        durations = new int[mediasCount];

        int height = dpToPx(2);
        int margin = dpToPx(2);

        for (int i = 0; i < mediasCount; i++) {
            durations[i] = DEFAULT_DURATION;

            FrameLayout bar = new FrameLayout(getContext());
            bar.setBackgroundColor(Color.parseColor("#66FFFFFF"));

            View fill = new View(getContext());
            fill.setBackgroundColor(Color.WHITE);
            // A pivot at the left edge makes scaleX grow the fill rightwards, and scale 0 starts
            // it empty.
            fill.setPivotX(0);
            fill.setScaleX(0f);
            bar.addView(fill, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Width 0 with weight 1 shares the row equally among the bars after the margins are
            // taken out.
            LayoutParams params = new LayoutParams(0, height, 1f);
            // Gaps go only between bars, none before the first.
            params.leftMargin = i == 0 ? 0 : margin;
            addView(bar, params);
            progressFills.add(fill);
        }
    }

    public void setMediaDuration(int index, int duration) {
        // An out-of-range index or a non-positive duration is ignored, keeping the previous value
        // (5000 ms unless changed).
        if (index >= 0 && index < durations.length && duration > 0) {
            durations[index] = duration;
        }
    }

    /**
     * Fills the bars before index, empties the others and stops the running animation
     */
    public void setProgressTo(int index) {
        cancelAnimation();
        for (int i = 0; i < progressFills.size(); i++) {
            // Example: 4 bars and index 2 give scales 1, 1, 0, 0; an index past the end fills
            // every bar.
            progressFills.get(i).setScaleX(i < index ? 1f : 0f);
        }
    }

    public void startMedias(int index) {
        setProgressTo(index);
        // An invalid index leaves the bars reset, with no animation and no callback.
        if (index < 0 || index >= progressFills.size()) {
            return;
        }

        final View fill = progressFills.get(index);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durations[index]);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fill.setScaleX((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() also calls onAnimationEnd, so this flag is what keeps a cancelled run from
            // calling onComplete.
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                // Clears the field only if it still holds this animation and no newer one.
                if (animator == animation) {
                    animator = null;
                }
                if (mediasProgressListener != null) {
                    mediasProgressListener.onComplete();
                }
            }
        });
        animator.start();
    }

    public void pause() {
        if (animator != null) {
            // ValueAnimator.pause keeps the current fraction, and resume continues from there.
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null) {
            animator.resume();
        }
    }

    public void destroy() {
        cancelAnimation();
    }

    public boolean isAnimationInProgress() {
        // isStarted stays true while paused, so a paused animation counts as in progress.
        return animator != null && animator.isStarted();
    }

    private void cancelAnimation() {
        if (animator != null) {
            // The field is cleared before cancel(), so code reached from the cancel callbacks
            // already sees no running animation.
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
