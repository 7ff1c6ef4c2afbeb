/*
 * Draws an incoming chat message in the ChatKit list. After the library's own binding, it sets the
 * sender name, the text style and a tinted rounded bubble, and it wires a report button. The
 * constructor keeps the payload only if it is a ChatActivityInterface, and a report tap passes the
 * message to it. Moderator messages get a red bubble with white text, deleted ones an italic
 * placeholder, and all others black text on light gray.
 */
package com.selrino.selrino.viewholders;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.intefaces.ChatActivityInterface;
import com.selrino.selrino.models.Message;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

public class CustomIncomingMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {
    private TextView usernameTextView;
    private ImageView reportButton;
    private ChatActivityInterface chatActivityInterface;

    public CustomIncomingMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        usernameTextView = itemView.findViewById(R.id.username);
        reportButton = itemView.findViewById(R.id.report);

        // Any other payload, null included, leaves chatActivityInterface null, so report taps then
        // do nothing.
        if (payload instanceof ChatActivityInterface)
        {
            chatActivityInterface = (ChatActivityInterface)payload;
        }
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        int colorBubble = Color.parseColor("#E6E6E6");

        // In a run of messages from one sender, only the first one shows the name.
        if (message.isPreviousMessageFromSameSender())
        {
            usernameTextView.setVisibility(View.GONE);
        }
        else
        {
            usernameTextView.setText(message.getUser().getName());
            usernameTextView.setVisibility(View.VISIBLE);
        }

        time.setTextSize(12);
        text.setTextSize(16);

        // Moderator is checked before deleted. The name label text is replaced, but it stays
        // hidden if the previous message had the same sender.
        if (message.isModerator())
        {
            usernameTextView.setText(Localize.translate("app_chat_moderator_name"));
            colorBubble = Color.parseColor("#FD6565");
            text.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else if (message.isDeleted())
        {
            // Swaps the body for a translated italic placeholder at a smaller size.
            text.setText(Html.fromHtml("<i>" + Localize.translate("app_chat_moderated") + "</i>"));
            text.setTextColor(Color.parseColor("#000000"));
            text.setTextSize(12);
        }
        else
        {
            text.setTextColor(Color.parseColor("#000000"));
        }

        // A new listener is set on every bind, so the captured message always matches the row's
        // current message.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatActivityInterface != null)
                {
                    chatActivityInterface.report(message);
                }
            }
        });

        // Css
        int pad_y = Utils.dpToPx(6,Application.getInstance().getApplicationContext());
        int pad_x = Utils.dpToPx(12,Application.getInstance().getApplicationContext());
        bubble.setPadding(pad_x, pad_y, pad_x, pad_y);
        Drawable background = AppCompatResources.getDrawable(Application.getInstance().getApplicationContext(), R.drawable.shape_message);
        try {
            // SRC_IN keeps the shape's alpha and takes its color from colorBubble, tinting the
            // bubble. Any exception is only printed, and the background is set either way.
            background.setColorFilter(colorBubble, PorterDuff.Mode.SRC_IN);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        ViewCompat.setBackground(bubble, background);
    }
}
