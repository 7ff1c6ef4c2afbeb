/*
 * Draws the user's own outgoing chat messages in the ChatKit list by restyling the bubble after
 * the library's binding. The bubble is dark gray by default and red for moderator messages, the
 * text is white in every case, and deleted messages get an italic placeholder. Padding and the
 * tinted rounded shape are applied the same way as for incoming messages.
 */
package com.selrino.selrino.viewholders;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.models.Message;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

public class CustomOutcomingMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    public CustomOutcomingMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        int colorBubble = Color.parseColor("#808080");

        text.setTextSize(16);
        // This holder has no name label or report button. Moderator is checked before deleted, so
        // a message with both flags keeps its text.
        if (message.isModerator())
        {
            colorBubble = Color.parseColor("#FD6565");
            text.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else if (message.isDeleted())
        {
            text.setText(Html.fromHtml("<i>" + Localize.translate("app_chat_moderated") + "</i>"));
            text.setTextColor(Color.parseColor("#FFFFFF"));
            text.setTextSize(12);
        }
        else
        {
            text.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // Css
        int pad_y = Utils.dpToPx(6,Application.getInstance().getApplicationContext());
        // The 12dp horizontal and 6dp vertical padding are converted to pixels for the device
        // density.
        int pad_x = Utils.dpToPx(12,Application.getInstance().getApplicationContext());
        bubble.setPadding(pad_x, pad_y, pad_x, pad_y);
        Drawable background = AppCompatResources.getDrawable(Application.getInstance().getApplicationContext(), R.drawable.shape_message);
        try {
            background.setColorFilter(colorBubble, PorterDuff.Mode.SRC_IN);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        ViewCompat.setBackground(bubble, background);
    }
}
