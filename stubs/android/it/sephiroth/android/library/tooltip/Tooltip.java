// Stand-in for it.sephiroth.android.library.tooltip.Tooltip (sephiroth android-target-tooltip, not served here).
// Written from viewholders/KeywordViewHolder.showTip: Tooltip.make(context, new Builder(id)...build()).show()
// opens a PopupWindow with the text above its anchor (Gravity.TOP), an arrow pointing at the anchor when
// withArrow(true); it closes on a touch inside / outside as the ClosePolicy says, or after the given time.
// withStyleId: the style is applied to the text view (android:textColor, android:background, android:padding...).
// A new tooltip closes a still open one with the same id. withOverlay (callers pass false) draws nothing.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * show() builds a text view from the builder's style, falling back to white text on dark grey when
 * the style gives no background, and stacks an optional arrow under it in the same colour. It
 * measures the result and opens a non-focusable PopupWindow centred above the anchor. A static map
 * from id to open popup lets a new tooltip close the previous one with that id. The dismiss
 * listener clears that entry and cancels the timed hide.
 */
public final class Tooltip {

    private static final SparseArray<PopupWindow> showing = new SparseArray<>();

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /**
     * The library's Gravity also has other sides; this one has only TOP, and anchor() ignores its
     * gravity argument, so the tooltip is always placed above the anchor.
     */
    public enum Gravity {
        TOP
    }

    public static class ClosePolicy {

        private boolean insideClose;
        private boolean insideConsume;
        private boolean outsideClose;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        /**
         * consume: an outside touch always reaches the views below too (the popup does not take focus).
         */
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            return this;
        }
    }

    public static class Builder {

        private final int id;
        private View anchorView;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long showDuration;
        private Typeface typeface;
        private CharSequence text;
        private int styleId;
        private boolean arrow = true;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchorView = view;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closePolicy = policy;
            this.showDuration = milliseconds;
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder withArrow(boolean show) {
            this.arrow = show;
            return this;
        }

        public Builder withOverlay(boolean value) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {

        private final Context context;
        private final Builder builder;
        private PopupWindow popupWindow;

        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        public void show() {
            final View anchor = builder.anchorView;
            if (anchor == null || anchor.getWindowToken() == null) {
                return;
            }
            PopupWindow previous = showing.get(builder.id);
            if (previous != null) {
                previous.dismiss();
            }

            TextView textView = new TextView(context, null, 0, builder.styleId);
            if (textView.getBackground() == null) {
                textView.setBackgroundColor(Color.DKGRAY);
                textView.setTextColor(Color.WHITE);
            }
            if (builder.typeface != null) {
                textView.setTypeface(builder.typeface);
            }
            textView.setText(builder.text);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (builder.arrow) {
                int size = (int) (8 * context.getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(2 * size, size);
                lp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
                content.addView(new ArrowView(context, colorOf(textView.getBackground())), lp);
            }

            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int x = location[0] + anchor.getWidth() / 2 - content.getMeasuredWidth() / 2;
            int y = location[1] - content.getMeasuredHeight();

            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (builder.closePolicy.outsideClose) {
                            hide();
                        }
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (builder.closePolicy.insideClose) {
                            hide();
                        }
                        return builder.closePolicy.insideConsume;
                    }
                    return false;
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    anchor.removeCallbacks(hideRunnable);
                    if (showing.get(builder.id) == popupWindow) {
                        showing.remove(builder.id);
                    }
                }
            });
            // Both coordinates are clamped at 0, so a tooltip near the top or left edge of the
            // screen is shifted inward; nothing here keeps it inside the right or bottom edge.
            popupWindow.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
            showing.put(builder.id, popupWindow);
            if (builder.showDuration > 0) {
                anchor.postDelayed(hideRunnable, builder.showDuration);
            }
        }

        private void hide() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        private static int colorOf(Drawable background) {
            if (background instanceof ColorDrawable) {
                return ((ColorDrawable) background).getColor();
            }
            if (background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null) {
                return ((GradientDrawable) background).getColor().getDefaultColor();
            }
            return Color.DKGRAY;
        }
    }

    private static class ArrowView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth() / 2f, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
