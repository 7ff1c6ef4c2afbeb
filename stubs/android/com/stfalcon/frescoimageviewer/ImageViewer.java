// Stand-in for com.stfalcon.frescoimageviewer.ImageViewer (stfalcon FrescoImageViewer, not served here).
// Written from DetailCompatActivity.openImageFullScreen: a full-screen dialog with a ViewPager of
// SimpleDraweeViews (one per image url, hierarchy from the given builder), opened at the start position,
// with the overlay view on top; the image-change listener gets the shown position (also the first one),
// the dismiss listener is called when the dialog closes (back key).
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a full-screen dialog whose ViewPager shows one drawee per data item: Builder collects the
 * settings, and its show() creates the dialog, wires the page and dismiss listeners, and opens it.
 */
public class ImageViewer<T> {

    private final Builder<T> builder;
    private Dialog dialog;

    private ImageViewer(Builder<T> builder) {
        this.builder = builder;
        createDialog();
    }

    private void show() {
        dialog.show();
    }

    private void createDialog() {
        final Context context = builder.context;

        ViewPager pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.dataSet.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a plain SimpleDraweeView with no pinch zoom, unlike the library,
                // which shows zoomable images; this stub also has no swipe-to-dismiss.
                SimpleDraweeView drawee = new SimpleDraweeView(context);
                if (builder.customHierarchyBuilder != null) {
                    GenericDraweeHierarchy hierarchy = builder.customHierarchyBuilder.build();
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    drawee.setHierarchy(hierarchy);
                } else {
                    drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                }
                Object item = builder.dataSet.get(position);
                // Each item becomes a URI through toString; this stub has no formatter for turning
                // items into URLs, unlike the library's Builder.setFormatter.
                drawee.setImageURI(item == null ? null : item.toString());
                container.addView(drawee, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return drawee;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (builder.startPosition >= 0 && builder.startPosition < builder.dataSet.size()) {
            pager.setCurrentItem(builder.startPosition, false);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (builder.imageChangeListener != null) {
                    builder.imageChangeListener.onImageChange(position);
                }
            }
        });

        FrameLayout root = new FrameLayout(context);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.overlayView != null) {
            if (builder.overlayView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.overlayView.getParent()).removeView(builder.overlayView);
            }
            root.addView(builder.overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (builder.onDismissListener != null) {
                    builder.onDismissListener.onDismiss();
                }
            }
        });

        if (builder.imageChangeListener != null && !builder.dataSet.isEmpty()) {
            builder.imageChangeListener.onImageChange(pager.getCurrentItem());
        }
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public static class Builder<T> {

        private Context context;
        private List<T> dataSet;
        private int startPosition;
        private GenericDraweeHierarchyBuilder customHierarchyBuilder;
        private View overlayView;
        private OnImageChangeListener imageChangeListener;
        private OnDismissListener onDismissListener;

        public Builder(Context context, List<T> dataSet) {
            this.context = context;
            this.dataSet = dataSet == null ? new ArrayList<T>() : dataSet;
        }

        public Builder<T> setStartPosition(int position) {
            this.startPosition = position;
            return this;
        }

        public Builder<T> setCustomDraweeHierarchyBuilder(GenericDraweeHierarchyBuilder customHierarchyBuilder) {
            this.customHierarchyBuilder = customHierarchyBuilder;
            return this;
        }

        public Builder<T> setOverlayView(View overlayView) {
            this.overlayView = overlayView;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener imageChangeListener) {
            this.imageChangeListener = imageChangeListener;
            return this;
        }

        public Builder<T> setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public ImageViewer<T> show() {
            ImageViewer<T> imageViewer = new ImageViewer<T>(this);
            imageViewer.show();
            return imageViewer;
        }
    }
}
