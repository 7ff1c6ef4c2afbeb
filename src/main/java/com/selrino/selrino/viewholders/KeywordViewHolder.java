/*
 * Shows one keyword as an uppercase chip that a logged-in user taps to follow or unfollow. bind
 * sets the text, stores whether pulsing is allowed and calls updateColor. updateColor reads the
 * follow state from the account: a followed keyword gets a red background and no animation, any
 * other a gray background and, if allowed, a repeating scale pulse. A tap toggles the follow
 * state, shows a tooltip and recolors the chip; a logged-out tap shows a not-connected overlay
 * instead. The shared animatorSet field lets each new pulse or a follow cancel the previous one.
 */
package com.selrino.selrino.viewholders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.enumerations.OverlayType;
import com.selrino.selrino.models.Keyword;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.Random;

public class KeywordViewHolder extends RecyclerView.ViewHolder {

    /**
     * Starts as an empty set, so removeAnimation has something to cancel before any pulse is
     * built.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private Context context;
    private TextView keyword;
    /**
     * Set on each bind before updateColor runs, because animate reads it.
     */
    private boolean shouldAnimate;

    public KeywordViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        keyword = itemView.findViewById(R.id.text);
    }

    public void bind(final Keyword k, boolean shouldAnimate) {
        // With a null keyword the recycled row keeps its earlier text and listener.
        if (k == null)
            return;

        keyword.setText(k.getName().toUpperCase());
        this.shouldAnimate = shouldAnimate;
        updateColor(k);

        keyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Application.getInstance().getAccount().isLoggedIn()) {
                    if (Application.getInstance().getAccount().isFollowingKeyword(k.getId()))
                    {
                        Application.getInstance().getAccount().unfollowKeyword(k.getId());
                        showTip(Localize.translate("app_unfollow_keyword"));
                    }
                    else
                    {
                        Application.getInstance().getAccount().followKeyword(k.getId());
                        showTip(Localize.translate("app_follow_keyword"));
                    }
                    // Re-reads the follow state after the toggle, which swaps the background and
                    // starts or stops the pulse.
                    updateColor(k);
                }
                else
                {
                    Utils.showNotConnectedOverlay(context, keyword,
                                null, OverlayType.TAG);
                }
            }
        });
    }

    /**
     * The parameter shadows the keyword TextView field, so the field is reached as this.keyword.
     */
    private void updateColor(Keyword keyword)
    {
        if (Application.getInstance().getAccount().isFollowingKeyword(keyword.getId()))
        {
            removeAnimation();
            this.keyword.setBackgroundResource(R.drawable.rounded_red_keyword);
        }
        else
        {
            animate();
            this.keyword.setBackgroundResource(R.drawable.rounded_gray_keyword);
        }
    }

    private void removeAnimation()
    {
        if (animatorSet != null)
        {
            animatorSet.cancel();
        }
        // Resets the scale, because cancel leaves the view at whatever scale the pulse had
        // reached.
        itemView.setScaleX(1.0F);
        itemView.setScaleY(1.0F);
    }

    private void animate() {
        // Cancels any running pulse first, so a rebind never has two sets scaling the same
        // itemView.
        removeAnimation();
        if (shouldAnimate) {
            animatorSet = new AnimatorSet();
            // Pulse the keyword by scaling it up and down
            animatorSet.playTogether(ObjectAnimator.ofFloat(itemView, "scaleX", 1.0F, 1.3F, 1.0F, 1.3F, 1.0F),
                    ObjectAnimator.ofFloat(itemView, "scaleY", 1.0F, 1.3F, 1.0F, 1.3F, 1.0F));

            // nextInt(3001) gives 0 to 3000, so the first pulse waits 2000 to 5000 ms. It then
            // lasts 1000 ms and swells to 1.3x twice.
            int delay = (new Random().nextInt(3001)) + 2000;
            animatorSet.setStartDelay(delay);
            animatorSet.setDuration(1000);
            animatorSet.addListener(new AnimatorListenerAdapter() {

                // Keeps a cancelled animation from being restarted
                private boolean mCanceled;

                @Override
                public void onAnimationStart(Animator animation) {
                    mCanceled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCanceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // cancel reports onAnimationCancel before onAnimationEnd, so the flag stops a
                    // restart after cancelling. Otherwise the same set restarts after 15000 to
                    // 30000 ms (nextInt(15001) plus 15000), until removeAnimation cancels it.
                    if (!mCanceled) {
                        int delay = (new Random().nextInt(15001)) + 15000;
                        animation.setStartDelay(delay);
                        animation.start();
                    }
                }

            });
            animatorSet.start();
        }
    }

    private void showTip(String text)
    {
        // Shows the message above the chip. It closes on a touch inside or outside or after 2000
        // ms, and the font is loaded from assets on each call.
        Tooltip.make(context,
                new Tooltip.Builder(101)
                        .anchor(keyword, Tooltip.Gravity.TOP)
                        .closePolicy(new Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 2000)
                        .typeface(Typeface.createFromAsset(context.getAssets(), "fonts/proxima.otf"))
                        .text(text)
                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                        .withArrow(true)
                        .withOverlay(false)
                        .build()
        ).show();
    }
}
