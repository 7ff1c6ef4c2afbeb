/*
 * Turns one Mirette into a premium card in a list and opens its detail screen when tapped. bind
 * runs on every reuse of the row and resets each part of the card: a muted looping video played
 * through a proxy URL, a Fresco square image, a category icon, a single-date or from–to date
 * block, hour and price badges, the title, a business or place name, the distance, a tag label, a
 * NEW flag and the category colors. The context given to the constructor serves the proxy, dp
 * conversion, the category lookup and the launch of DetailActivity.
 */
package com.selrino.selrino.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.selrino.selrino.Application;
import com.selrino.selrino.DetailActivity;
import com.selrino.selrino.R;
import com.selrino.selrino.database.Category;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.gson.Tag;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.views.DistanceTextView;

import java.util.ArrayList;

public class PremiumViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    ProgressBar mLoader;
    VideoView mVideoView;
    SimpleDraweeView mImage, mImageCategory;
    TextView mCategory;
    /**
     * These are alternative date layouts. At most one of the single-date block and the range block
     * is visible, and neither is visible when dates are hidden.
     */
    RelativeLayout dateSignle1, dateDouble1;
    TextView date1, dateTime1, dateFrom1, dateFromTime1, dateTo1, dateToTime1;
    TextView mHour, mPrice, mIsNew, mTitle, mBusiness;
    /**
     * Receives the item's location and numeric distance through setupDistance on each bind.
     */
    DistanceTextView mDistance;

    public PremiumViewHolder(Context context, View v) {
        super(v);
        this.context = context;

        mLoader = v.findViewById(R.id.loading);
        mVideoView = v.findViewById(R.id.video);
        mImage = v.findViewById(R.id.image);
        mImageCategory = v.findViewById(R.id.image_category);
        mCategory = v.findViewById(R.id.category);
        dateSignle1 = v.findViewById(R.id.date_signle);
        dateDouble1 = v.findViewById(R.id.date_double);
        date1 = v.findViewById(R.id.date);
        dateTime1 = v.findViewById(R.id.dateTime);
        dateFrom1 = v.findViewById(R.id.dateFrom);
        dateFromTime1 = v.findViewById(R.id.dateFromTime);
        dateTo1 = v.findViewById(R.id.dateTo);
        dateToTime1 = v.findViewById(R.id.dateToTime);
        mHour = v.findViewById(R.id.hour);
        mPrice = v.findViewById(R.id.price);
        mIsNew = v.findViewById(R.id.isNew);
        mTitle = v.findViewById(R.id.title);
        mBusiness = v.findViewById(R.id.business);
        mDistance = v.findViewById(R.id.distance);
    }

    public void bind(final Mirette m) {
        // The image view is tagged with the item id on every bind, so its tag always matches the
        // item the recycled row currently shows.
        mImage.setTag(m.getId());

        // The literal string "null" counts as a missing URL, just like null and an empty string.
        if (m.getPremiumUrl() != null && !m.getPremiumUrl().equals("") && !m.getPremiumUrl().equals("null")) {
            mVideoView.setVisibility(View.VISIBLE);
            // The loader stays until the player is prepared. Then the clip loops and both volume
            // channels are set to 0, so it plays silently.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mLoader.setVisibility(View.GONE);
                    mp.setLooping(true);
                    mp.setVolume(0, 0);
                }
            });

            mLoader.setVisibility(View.VISIBLE);
            // The video path is the proxy's URL for the premium URL rather than the URL itself, so
            // playback goes through the application's proxy.
            String proxyUrl = Application.getProxy(context).getProxyUrl(m.getPremiumUrl());
            mVideoView.setVideoPath(proxyUrl);
            mVideoView.requestFocus();
            mVideoView.start();
        } else {
            // Without a video, any clip started for an earlier item in this recycled row is
            // stopped, and both the video and the loader are hidden.
            mVideoView.stopPlayback();
            mLoader.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
        }

        // The square picture URL must not be null here, because it is compared with equals. An
        // empty URL clears the image.
        if (!m.getSquarePictureUrl().equals("")) {
            Uri imageUri = Uri.parse(m.getSquarePictureUrl());
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setOldController(mImage.getController());
            builder.setImageRequest(request);
            DraweeController draweeController = builder.build();
            mImage.setController(draweeController);
        } else {
            mImage.setController(null);
        }

        // -1 marks an item with no category icon. Any other value is used as a drawable resource
        // id.
        if (m.getIcon() != -1) {
            mImageCategory.setVisibility(View.VISIBLE);
            mImageCategory.setImageResource(m.getIcon());
        } else {
            mImageCategory.setVisibility(View.GONE);
        }

        // When hasDate is true, the from–to range block is shown. Otherwise only the end date and
        // time (getTo and getToTime) fill the single block. Every value is prefixed with a space.
        if (m.getShowDate()) {
            if (m.hasDate()) {
                dateSignle1.setVisibility(View.GONE);
                dateDouble1.setVisibility(View.VISIBLE);
                dateFrom1.setText(" " + m.getFrom());
                dateFromTime1.setText(" " + m.getFromTime());
                dateTo1.setText(" " + m.getTo());
                dateToTime1.setText(" " + m.getToTime());
            } else {
                dateSignle1.setVisibility(View.VISIBLE);
                dateDouble1.setVisibility(View.GONE);
                date1.setText(" " + m.getTo());
                dateTime1.setText(" " + m.getToTime());
            }
        } else {
            dateSignle1.setVisibility(View.GONE);
            dateDouble1.setVisibility(View.GONE);
        }

        if (!m.getHour().equals("")) {
            mHour.setVisibility(View.VISIBLE);
            mHour.setText(m.getHour());
        } else {
            mHour.setVisibility(View.GONE);
        }

        // The price badge's left padding and margin depend on whether the hour badge is visible,
        // so mHour must be set before this block runs.
        if (!m.getPrice().equals("")) {
            mPrice.setVisibility(View.VISIBLE);
            mPrice.setText(m.getPrice());

            // With no hour badge, the price gets 6dp of left padding and no left margin. With an
            // hour badge, it gets 12dp of padding and a -7dp margin, shifting it 7dp left toward
            // the hour badge.
            if (mHour.getVisibility() == View.GONE) {
                mPrice.setPadding(Utils.dpToPx(6, context), mPrice.getPaddingTop(), mPrice.getPaddingRight(), mPrice.getPaddingBottom());
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mPrice.getLayoutParams();
                layout.leftMargin = Utils.dpToPx(0, context);
                mPrice.setLayoutParams(layout);
            } else {
                mPrice.setPadding(Utils.dpToPx(12, context), mPrice.getPaddingTop(), mPrice.getPaddingRight(), mPrice.getPaddingBottom());
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mPrice.getLayoutParams();
                layout.leftMargin = Utils.dpToPx(-7, context);
                mPrice.setLayoutParams(layout);
            }
        } else {
            mPrice.setVisibility(View.GONE);
        }

        mTitle.setText(m.getTitle());

        // When there is no business, or its name is empty, the place name is used instead, and the
        // label is visible in both cases. If a business exists, its getName must not be null.
        if (m.getBusiness() != null && !m.getBusiness().getName().isEmpty()) {
            mBusiness.setText(m.getBusiness().getName());
            mBusiness.setVisibility(View.VISIBLE);
        } else {
            mBusiness.setText(m.getPlaceName());
            mBusiness.setVisibility(View.VISIBLE);
        }

        mDistance.setupDistance(m.getLocation(), m.getDistanceAsDouble());

        // The category color is applied to both the tag label and the distance. If there is no
        // category, or parseColor rejects the color string, the error is logged and the current
        // text colors are left unchanged.
        Category category = m.getCategory(context);

        if (category != null) {
            try {
                mCategory.setTextColor(Color.parseColor(category.getColor()));
                mDistance.setTextColor(Color.parseColor(category.getColor()));
            } catch (Exception t) {
                Log.e("Category Color", "parseColor failed");
                t.printStackTrace();
            }
        }

        ArrayList<Tag> tags = m.getTagsList();

        // Only the first tag's name is shown. Otherwise empty text is set, so a recycled row drops
        // its earlier label.
        if (tags != null && !tags.isEmpty()) {
            mCategory.setText(tags.get(0).getName());
        } else {
            mCategory.setText("");
        }

        if (m.getIsNew()) {
            mIsNew.setVisibility(View.VISIBLE);
            mIsNew.setText("NEW");
        } else {
            mIsNew.setVisibility(View.GONE);
        }

        // Each bind replaces the row's listener with a new one that captures this item m.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.prevent2Click(itemView);

                // The whole item is serialized to JSON with Gson and sent alongside its id, so the
                // detail screen receives the full item and not just its id.
                Intent intent = new Intent(context.getApplicationContext(), DetailActivity.class);
                intent.putExtra("id", m.getId());
                intent.putExtra("miretteGSON", new Gson().toJson(m));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. The
                // transition call that follows casts context to Activity, so it must be one.
                context.getApplicationContext().startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.up, R.anim.down);
            }
        });
    }
}
