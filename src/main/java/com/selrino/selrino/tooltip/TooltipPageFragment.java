/*
 * Tutorial page showing a title and a subtitle, both of which shift horizontally while the page is
 * swiped. setup must be called before the view is created, because onCreateView reads the stored
 * strings. A subtitle containing ";" is split into parts that cycle: each part slides in from the
 * right, stays for a time that grows with its length, and slides out to the left before the next
 * part comes in. onDestroy clears the running animation and the pending delays held in the
 * Handler.
 */
package com.selrino.selrino.tooltip;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.PageFragment;
import com.cleveroad.slidingtutorial.TransformItem;
import com.selrino.selrino.R;

public class TooltipPageFragment extends PageFragment {

    String title;
    String subtitle;
    TextView mTitle;
    TextView mSubtitle;
    String[] subtitles;
    /**
     * Position in subtitles of the part on screen. It wraps to 0 after the last part.
     */
    int subtitleIndex = 0;
    /**
     * Bound to the looper of the thread that creates the fragment. It holds the delayed slide-out
     * runnables so onDestroy can drop them.
     */
    Handler handler = new Handler();

    public void setup(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The superclass inflates the layout from getLayoutResId, so R.id.title and R.id.subtitle
        // must exist in that layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mTitle = view.findViewById(R.id.title);
        mSubtitle = view.findViewById(R.id.subtitle);

        mTitle.setText(title);
        // split drops trailing empty parts. "A;B" gives two parts and starts the cycle, while "A;"
        // gives one part and is shown unchanged as "A;".
        if (subtitle != null && !subtitle.isEmpty()) {
            subtitles = subtitle.split(";");
            if (subtitles.length == 1) {
                mSubtitle.setText(subtitle);
            } else {
                startSubtitleAnimation(true);
            }
        }

        return view;
    }

    @Override
    protected TransformItem[] getTransformItems() {
        return new TransformItem[]{
                TransformItem.create(R.id.title, Direction.RIGHT_TO_LEFT, 0.2f),
                TransformItem.create(R.id.subtitle, Direction.RIGHT_TO_LEFT, 0.2f)
        };
    }

    /**
     * The full display width is the travel distance, so each part starts and ends fully off
     * screen. getActivity() is dereferenced, so the fragment must be attached when this runs.
     */
    private void startSubtitleAnimation(boolean isFirstAnimation) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Animation slideIn = new TranslateAnimation( width, 0, 0, 0);
        // With fill-after off, the view returns to its layout position when each translation ends.
        slideIn.setDuration(300);
        slideIn.setFillAfter(false);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The text is swapped at the start of the slide-in, so the new part is the one
                // entering from the right.
                mSubtitle.setText(subtitles[subtitleIndex]);
                Log.i("TooltipPageFragment", "startSubtitleAnimation");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The delay is computed from the part still on screen, because the index only
                // advances inside this runnable. For example, a 20-character part stays 20 × 90 =
                // 1800 ms.
                Runnable startAnimation = new Runnable() {
                    @Override
                    public void run() {

                        // With 3 parts the index runs 0, 1, 2, 0, and the next slide-in displays
                        // the part it now points to.
                        subtitleIndex = ++subtitleIndex % subtitles.length;

                        Animation slideOut = new TranslateAnimation(0, -width, 0, 0);
                        slideOut.setDuration(300);
                        slideOut.setFillAfter(false);
                        slideOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Each finished slide-out starts a new slide-in, so the parts
                                // repeat indefinitely.
                                startSubtitleAnimation(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mSubtitle.startAnimation(slideOut);
                    }
                };
                // Keep each subtitle visible proportionally to its length
                handler.postDelayed(startAnimation, (long)(subtitles[subtitleIndex].length() * 90));
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mSubtitle.startAnimation(slideIn);
    }

    @Override
    public void onDestroy() {
        // mSubtitle is still null if the view was never created.
        if (mSubtitle != null) {
            mSubtitle.clearAnimation();
        }
        // A null token removes every pending runnable, so no slide-out starts after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_tooltip;
    }

}
