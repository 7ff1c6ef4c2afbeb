/*
 * Binds one story bubble: the author's picture and name, an opacity showing whether the account
 * has seen every media of the story, and a tap that opens StoriesActivity at this story. The full
 * list is handed over through a static field on StoriesActivity and the index travels as the
 * "storyIndex" extra, so the activity can page through the neighbouring stories.
 */
package com.selrino.selrino.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.StoriesActivity;
import com.selrino.selrino.basic.Media;
import com.selrino.selrino.basic.Story;

import java.util.ArrayList;

public class StoryViewHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView image;
    private TextView title;

    public StoryViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
    }

    public void bind(final Context context, final ArrayList<Story> stories, final int position) {
        Story story = stories.get(position);

        if (story.getPictureUrl() != null && !story.getPictureUrl().isEmpty()) {
            image.setImageURI(Uri.parse(story.getPictureUrl()));
        } else {
            // The image is cleared explicitly because holders are recycled and would otherwise
            // keep the previous story's picture.
            image.setImageURI((Uri) null);
        }
        title.setText(story.getAuthor());

        // A story whose medias were all seen is dimmed
        ArrayList<Integer> mediaIds = new ArrayList<>();
        if (story.getMedias() != null) {
            for (Media media : story.getMedias()) {
                mediaIds.add(media.getId());
            }
        }
        // A story with no medias is never shown as seen; otherwise every one of its media ids must
        // be in the account's list.
        boolean seen = !mediaIds.isEmpty() && Application.getInstance().getAccount().mediaIdsListContainsAll(mediaIds);
        image.setAlpha(seen ? 0.5f : 1.0f);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is passed through a static field, not the intent, and is set just
                // before startActivity so the activity reads this list.
                StoriesActivity.stories = stories;
                Intent intent = new Intent(context, StoriesActivity.class);
                intent.putExtra("storyIndex", position);
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                // The custom transition is applied only for an Activity context, the same case in
                // which NEW_TASK was not added.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.up, R.anim.down);
                }
            }
        });
    }
}
