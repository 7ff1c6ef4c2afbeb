/*
 * Shows one square ad image in a list row and, when an ad URL is given, opens that URL on tap.
 * Fresco loads the image, auto-plays animated images and scales it to fit inside the view.
 * Depending on openUrlOutside, the tap either sends the URL to an external browser (preferring
 * Chrome) or opens the app's WebActivity.
 */
package com.selrino.selrino.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.R;
import com.selrino.selrino.WebActivity;
import com.selrino.selrino.utils.AnalyticsHelper;

public class SquareAdViewHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView big_ad;

    public SquareAdViewHolder(View itemView) {
        super(itemView);

        big_ad = itemView.findViewById(R.id.bigAd);
    }

    public void bind(final Context context, String id, String imageUrl, final String adUrl, final boolean openUrlOutside) {
        // The row view carries the ad id as its tag, replaced on each bind.
        itemView.setTag(id);
        Uri uri = Uri.parse(imageUrl);
        // No old controller is passed, so every bind builds a fresh controller. Auto-play starts
        // animated images as soon as they load.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        big_ad.setController(controller);
        big_ad.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

        // adUrl must not be null. An empty URL removes the click listener, so a recycled row does
        // not open the previous ad.
        if (!adUrl.equals("")) {
            big_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHelper.logEventShowWebview(context, AnalyticsHelper.WebsiteSource.adSquare);

                    if (openUrlOutside) {
                        // Open Web in an external web browser
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // setPackage limits the intent to Chrome. If starting it throws, the catch
                        // retries without a package. An exception from that second attempt
                        // propagates out of the click handler.
                        intent.setPackage("com.android.chrome");
                        try {
                            view.getContext().startActivity(intent);
                        } catch (Exception ex) {
                            // Chrome could not be started, so let the user choose instead
                            intent.setPackage(null);
                            view.getContext().startActivity(intent);
                        }
                    } else {
                        // Show Activity which contains Web View
                        Intent intent = new Intent(context.getApplicationContext(), WebActivity.class);
                        intent.putExtra("url", adUrl);
                        // FLAG_ACTIVITY_NEW_TASK goes with the application-context intent. The
                        // transition call after the start casts context to Activity, so the
                        // context passed to bind must be one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.bottom_in, R.anim.stay);
                    }
                }
            });
        } else {
            big_ad.setOnClickListener(null);
        }
    }
}
