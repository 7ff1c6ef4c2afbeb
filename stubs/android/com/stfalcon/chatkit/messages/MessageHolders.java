// Stand-in for com.stfalcon.chatkit.messages.MessageHolders (stfalcon ChatKit, not served here).
// Written from its callers: viewholders/CustomIncomingMessageViewHolder.java and
// CustomOutcomingMessageViewHolder.java extend IncomingTextMessageViewHolder / OutcomingTextMessageViewHolder
// (constructor (View, Object payload), onBind(message), fields bubble, text, time); a ChatActivity registers
// them with setIncomingTextConfig / setOutcomingTextConfig and hands the holders to MessagesListAdapter.
// Item views: the given layout resource, where bubble/text/time are the views with the ids "bubble",
// "messageText" and "messageTime" (looked up by name); with no layout (0) a plain bubble is built in code.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageHolders {

    static final int VIEW_TYPE_INCOMING_TEXT = 1;
    static final int VIEW_TYPE_OUTCOMING_TEXT = 2;

    private HolderConfig incomingTextConfig;
    private HolderConfig outcomingTextConfig;

    public MessageHolders() {
        incomingTextConfig = new HolderConfig(IncomingTextMessageViewHolder.class, 0, null);
        outcomingTextConfig = new HolderConfig(OutcomingTextMessageViewHolder.class, 0, null);
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        incomingTextConfig = new HolderConfig(holder, layout, payload);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return setOutcomingTextConfig(holder, layout, null);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        outcomingTextConfig = new HolderConfig(holder, layout, payload);
        return this;
    }

    BaseMessageViewHolder createViewHolder(ViewGroup parent, int viewType) {
        boolean outcoming = viewType == VIEW_TYPE_OUTCOMING_TEXT;
        HolderConfig config = outcoming ? outcomingTextConfig : incomingTextConfig;
        View view;
        if (config.layout != 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        } else {
            view = createTextMessageView(parent.getContext(), outcoming);
        }
        try {
            // Only a (View, Object) constructor is looked up here. ChatKit falls back to a (View)
            // constructor when the holder has none that takes a payload.
            Constructor<? extends BaseMessageViewHolder> constructor = config.holder.getDeclaredConstructor(View.class, Object.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view, config.payload);
        } catch (Exception e) {
            // ChatKit wraps a holder that cannot be built in an UnsupportedOperationException
            // rather than an IllegalStateException.
            throw new IllegalStateException("Cannot create view holder " + config.holder.getName(), e);
        }
    }

    private static View createTextMessageView(Context context, boolean outcoming) {
        float density = context.getResources().getDisplayMetrics().density;
        int small = (int) (4 * density);
        int medium = (int) (8 * density);

        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setPadding(medium, small, medium, small);

        LinearLayout bubble = new LinearLayout(context);
        bubble.setTag("bubble");
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(medium, small, medium, small);
        bubble.setBackgroundColor(outcoming ? Color.parseColor("#808080") : Color.parseColor("#E6E6E6"));

        TextView text = new TextView(context);
        text.setTag("messageText");
        text.setTextColor(outcoming ? Color.WHITE : Color.BLACK);
        bubble.addView(text);

        TextView time = new TextView(context);
        time.setTag("messageTime");
        time.setTextColor(outcoming ? Color.WHITE : Color.DKGRAY);
        LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeLp.gravity = Gravity.END;
        bubble.addView(time, timeLp);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                outcoming ? Gravity.END : Gravity.START);
        if (outcoming) {
            lp.leftMargin = 6 * medium;
        } else {
            lp.rightMargin = 6 * medium;
        }
        root.addView(bubble, lp);
        return root;
    }

    private static View findView(View itemView, String name) {
        Context context = itemView.getContext();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        View view = id != 0 ? itemView.findViewById(id) : null;
        return view != null ? view : itemView.findViewWithTag(name);
    }

    private static String formatTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    private static class HolderConfig {
        final Class<? extends BaseMessageViewHolder> holder;
        final int layout;
        final Object payload;

        HolderConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
            this.holder = holder;
            this.layout = layout;
            this.payload = payload;
        }
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(MESSAGE message);
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        protected ViewGroup bubble;
        protected TextView text;
        protected TextView time;

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            // The payload is dropped here. In ChatKit the base holder keeps it in a payload field,
            // so that subclasses can read it.
            super(itemView);
            bubble = (ViewGroup) findView(itemView, "bubble");
            text = (TextView) findView(itemView, "messageText");
            time = (TextView) findView(itemView, "messageTime");
        }

        @Override
        public void onBind(MESSAGE message) {
            text.setText(message.getText());
            time.setText(formatTime(message.getCreatedAt()));
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        protected ViewGroup bubble;
        protected TextView text;
        protected TextView time;

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            // The payload is dropped here as well, where ChatKit's base holder keeps it for
            // subclasses.
            super(itemView);
            bubble = (ViewGroup) findView(itemView, "bubble");
            text = (TextView) findView(itemView, "messageText");
            time = (TextView) findView(itemView, "messageTime");
        }

        @Override
        public void onBind(MESSAGE message) {
            text.setText(message.getText());
            time.setText(formatTime(message.getCreatedAt()));
        }
    }
}
