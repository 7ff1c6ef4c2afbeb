/*
 * Shows an inline rating card for a Review in a list. The card is either a form (title, star
 * rating, text field and send button) or, once the review has been sent, a success message and
 * image. bind stores the review, and updateLayout chooses the state from review.isSent(). Sending
 * posts the rating and text through SelrinoAPI. On a successful reply the review object is marked
 * as sent, and the layout is refreshed only if this holder still shows that same review.
 */
package com.selrino.selrino.viewholders;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.R;
import com.selrino.selrino.basic.Review;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SelrinoAPI;
import com.selrino.selrino.utils.Utils;

public class ReviewViewHolder extends RecyclerView.ViewHolder {

    private TextView mTitle;
    private RatingBar mRatingBar;
    private EditText mEditText;
    private Button mButton;
    private TextView mSuccessText;
    private SimpleDraweeView mSuccessImage;
    private Context context;
    /**
     * This is the review currently bound. It is replaced on every bind and compared by identity in
     * the send callback.
     */
    private Review review;

    public ReviewViewHolder(Context context, View v) {
        super(v);
        this.context = context;

        mTitle = v.findViewById(R.id.title);
        mRatingBar = v.findViewById(R.id.rating);
        mEditText = v.findViewById(R.id.edit_text);
        mButton = v.findViewById(R.id.button);
        mSuccessText = v.findViewById(R.id.success_title);
        mSuccessImage = v.findViewById(R.id.image);
    }

    public void bind(Review r) {
        review = r;
        updateLayout();
    }

    private void updateLayout() {
        if (review.isSent()) {
            mSuccessText.setText(Localize.translate("app_rating_p4_title"));
            // Builds a Fresco local-resource URI from the drawable's numeric id, so the
            // SimpleDraweeView can load the image like any other URI.
            Uri svgUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.yeah_review)).build();
            mSuccessImage.setImageURI(svgUri);

            // INVISIBLE rather than GONE keeps the form views' space in the layout while the
            // success state is shown.
            mTitle.setVisibility(View.INVISIBLE);
            mRatingBar.setVisibility(View.INVISIBLE);
            mEditText.setVisibility(View.INVISIBLE);
            mButton.setVisibility(View.INVISIBLE);
            mSuccessText.setVisibility(View.VISIBLE);
            mSuccessImage.setVisibility(View.VISIBLE);
        } else {
            mTitle.setText(review.getTitle());
            // The rating, text and hint are reset because the row may have been recycled from
            // another review.
            mRatingBar.setRating(0);
            mEditText.setText("");
            mEditText.setHint(Localize.translate("app_rating_textfield"));
            mButton.setText(Localize.translate("app_rating_p3_button"));

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rating is truncated to an int, so any rating below 1 becomes 0 and
                    // shakes the bar instead of sending.
                    final int value = (int) mRatingBar.getRating();
                    if (value == 0) {
                        Utils.shakeAnimation(mRatingBar);
                    } else if (mEditText.getText() != null && !mEditText.getText().toString().isEmpty()) {
                        // The review is captured before the request. If the row has been rebound
                        // to another review by the time the reply arrives, only the captured
                        // review is marked as sent and the layout is left alone.
                        final Review sentReview = review;
                        SelrinoAPI api = new SelrinoAPI();
                        // Posts the review id, the fixed source label "searchBar", the rating and
                        // the text. execute() starts the request, and onFinish receives the raw
                        // response, where null is treated as a failure.
                        api.postFeedback(review.getId(), "searchBar", value, mEditText.getText().toString(), new SelrinoAPIInterface() {
                            @Override
                            public void onFinish(String data) {
                                if (data == null || !JsonParser.isStatusOK(data)) {
                                    Toast.makeText(context, Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
                                } else {
                                    sentReview.setSent(true);
                                    if (review == sentReview) {
                                        updateLayout();
                                    }
                                }
                            }
                        }).execute();
                    } else {
                        Utils.shakeAnimation(mEditText);
                    }
                }
            });

            mTitle.setVisibility(View.VISIBLE);
            mRatingBar.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
            // The success views are GONE here, so they take no space while the form is shown.
            mSuccessText.setVisibility(View.GONE);
            mSuccessImage.setVisibility(View.GONE);
        }
    }
}
