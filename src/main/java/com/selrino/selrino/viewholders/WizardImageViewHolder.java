/*
 * Binds one wizard answer to a list row showing its label, an optional picture and a checkbox
 * icon. Tapping the row flips the answer's checked flag and redraws the icon. Because bind runs
 * again whenever a row is reused, it resets every view and the click handler from the answer it is
 * given.
 */
package com.selrino.selrino.viewholders;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.R;
import com.selrino.selrino.basic.wizard.Answer;
import com.selrino.selrino.enumerations.AnswerCheckListener;

public class WizardImageViewHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView image;
    private ImageView checkbox;
    private TextView text;

    public WizardImageViewHolder(Context context, View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        checkbox = itemView.findViewById(R.id.tb_cb);
        text = itemView.findViewById(R.id.text);
    }

    public void bind(final Answer answer, final AnswerCheckListener answerCheckListener) {
        text.setText(answer.getLabel());
        if (answer.getUrl() != null && !answer.getUrl().isEmpty()) {
            image.setImageURI(Uri.parse(answer.getUrl()));
        } else {
            // Clearing the picture keeps a reused row from still showing the previous answer's
            // image when this answer has no URL.
            image.setImageURI((Uri) null);
        }
        updateCheckbox(answer);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is computed first. The listener is notified while the answer still
                // reports its old state, and only then is the flag written and the icon redrawn. A
                // null listener is allowed.
                boolean checked = !answer.isChecked();
                if (answerCheckListener != null) {
                    answerCheckListener.onCheck();
                }
                answer.setChecked(checked);
                updateCheckbox(answer);
            }
        });
    }

    private void updateCheckbox(Answer answer) {
        checkbox.setImageResource(answer.isChecked() ? R.drawable.checkbox_a : R.drawable.checkbox_b);
    }
}
