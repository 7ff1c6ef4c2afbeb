/*
 * Shows one mirette as a swipeable card. setup fills in the picture, title, business or place name
 * and date range. A caller that drags the card passes its horizontal offset to showImageViewAccept
 * and showImageViewReject, which fade the two stamps in proportion to the drag. Both stamps start
 * transparent in init, which every constructor runs. Taps on the not-interested text go to the
 * handler set through setMiretteCardViewHandler and are ignored while no handler is set.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.selrino.selrino.R;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.intefaces.MiretteCardViewHandler;
import com.selrino.selrino.utils.Localize;

/**
 * Supermatch card: picture and title of a mirette, with accept/reject stamps shown while it is dragged
 */
public class MiretteCardView extends RelativeLayout {

    private Mirette mirette;
    private MiretteCardViewHandler miretteCardViewHandler;

    private SimpleDraweeView mImage;
    private TextView mTitle;
    private TextView mBusiness;
    private TextView mDate;
    private ImageView mImageViewAccept;
    private ImageView mImageViewReject;
    private TextView mNotInterested;

    public MiretteCardView(Context context) {
        super(context);
        init();
    }

    public MiretteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MiretteCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_mirette_card, this);

        mImage = findViewById(R.id.image);
        mTitle = findViewById(R.id.title);
        mBusiness = findViewById(R.id.business);
        mDate = findViewById(R.id.date);
        mImageViewAccept = findViewById(R.id.accept);
        mImageViewReject = findViewById(R.id.reject);
        mNotInterested = findViewById(R.id.not_interested);

        // Stamps stay invisible until a drag moves the card; the show methods change only their
        // alpha, never their visibility.
        mImageViewAccept.setAlpha(0f);
        mImageViewReject.setAlpha(0f);

        mNotInterested.setText(Localize.translate("app_supermatch_not_interested"));
        mNotInterested.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (miretteCardViewHandler != null) {
                    miretteCardViewHandler.openNotInterestingFeedbackView();
                }
            }
        });
    }

    public void setup(Mirette mirette) {
        this.mirette = mirette;

        // The picture is replaced only when the mirette has a non-empty URL. Passing the current
        // controller as the old one lets Fresco reuse it for the new request.
        if (mirette.getPictureUrl() != null && !mirette.getPictureUrl().equals("")) {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(mirette.getPictureUrl()))
                    .build();

            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(mImage.getController());

            controller.setImageRequest(request);
            mImage.setController(controller.build());
        }

        mTitle.setText(mirette.getTitle());

        // The business name is shown when it is present and non-empty; otherwise the place name is
        // shown as it is.
        if (mirette.getBusiness() != null && mirette.getBusiness().getName() != null && !mirette.getBusiness().getName().isEmpty()) {
            mBusiness.setText(mirette.getBusiness().getName());
        } else {
            mBusiness.setText(mirette.getPlaceName());
        }

        // Null bounds count as empty. With both set the label reads "from - to". With only one
        // set, that value is shown alone: from "20h" and a null to shows "20h". With neither set,
        // the date line is hidden.
        String from = mirette.getFrom() == null ? "" : mirette.getFrom();
        String to = mirette.getTo() == null ? "" : mirette.getTo();
        if (!from.isEmpty() && !to.isEmpty()) {
            mDate.setText(from + " - " + to);
            mDate.setVisibility(View.VISIBLE);
        } else if (!from.isEmpty() || !to.isEmpty()) {
            mDate.setText(from + to);
            mDate.setVisibility(View.VISIBLE);
        } else {
            mDate.setVisibility(View.GONE);
        }
    }

    public Mirette getMirette() {
        return mirette;
    }

    public void setMiretteCardViewHandler(MiretteCardViewHandler miretteCardViewHandler) {
        this.miretteCardViewHandler = miretteCardViewHandler;
    }

    public ImageView getImageViewAccept() {
        return mImageViewAccept;
    }

    public ImageView getImageViewReject() {
        return mImageViewReject;
    }

    /**
     * Shows the accept stamp while the card is dragged to the right, fully at a third of the width
     */
    public void showImageViewAccept(int xFromCenter) {
        // Alpha grows linearly with the rightward offset. On a 900 px card the full distance is
        // 300 px, so an offset of 150 gives 0.5, and 450 gives 1.5, capped at 1. A zero or
        // leftward offset gives 0.
        mImageViewAccept.setAlpha(xFromCenter > 0 ? Math.min(1f, xFromCenter / getValidDragDistance()) : 0f);
    }

    /**
     * Shows the reject stamp while the card is dragged to the left, fully at a third of the width
     */
    public void showImageViewReject(int xFromCenter) {
        // Mirrors the accept stamp. On a 900 px card an offset of -150 gives 150 / 300 = 0.5. A
        // zero or rightward offset gives 0.
        mImageViewReject.setAlpha(xFromCenter < 0 ? Math.min(1f, -xFromCenter / getValidDragDistance()) : 0f);
    }

    private float getValidDragDistance() {
        // Before layout getWidth() is 0, so the screen width is used instead. The floor of 1 keeps
        // the show methods from dividing by zero.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(1f, width / 3f);
    }
}
