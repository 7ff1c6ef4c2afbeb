/*
 * Fills one news row of a list from a News item. The constructor looks up the title, image, city,
 * date and text views once, and setup writes the model into them each time the row is reused. The
 * picture loads through Fresco, and the view's previous controller is handed over so the old
 * request can be reused or released. The city is hidden when it is absent, and the date is shown
 * as day/month/year.
 */
package com.selrino.selrino.viewholders;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.selrino.selrino.R;
import com.selrino.selrino.models.News;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NewsViewHolder extends RecyclerView.ViewHolder {
    TextView title, city, date, text;
    SimpleDraweeView simpleDraweeView;

    public NewsViewHolder(View itemView) {
        super(itemView);

        this.title = itemView.findViewById(R.id.title);
        this.simpleDraweeView = itemView.findViewById(R.id.image);
        this.city = itemView.findViewById(R.id.city);
        this.date = itemView.findViewById(R.id.date);
        this.text = itemView.findViewById(R.id.text);
    }

    public void setup(News news) {
        title.setText(news.getTitle());

        // A null or empty URL clears the controller, so a recycled row does not keep showing the
        // previous item's picture.
        if (news.getIllustrationPictureUrl() != null && !news.getIllustrationPictureUrl().isEmpty()) {

            Uri imageUri = Uri.parse(news.getIllustrationPictureUrl());

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setOldController(simpleDraweeView.getController());
            builder.setImageRequest(request);
            DraweeController draweeController = builder.build();

            simpleDraweeView.setController(draweeController);
        } else {
            simpleDraweeView.setController(null);
        }

        // The city view is hidden with GONE so the row collapses. The VISIBLE branch is still
        // needed because a recycled row may have been hidden for an earlier item.
        if (news.getCity() != null && !news.getCity().isEmpty()) {
            city.setText(news.getCity());
            city.setVisibility(View.VISIBLE);
        } else {
            city.setVisibility(View.GONE);
        }

        Locale current = Locale.getDefault();
        // The pattern fixes the day/month/year order whatever the locale, padding day and month to
        // two digits and printing a four-digit year. A new formatter is built on every call.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", current);
        date.setText(df.format(news.getDate()));

        text.setText(news.getShortText());
    }
}
