// Stand-in for com.stfalcon.chatkit.messages.MessagesListAdapter (stfalcon ChatKit, not served here).
// The adapter a ChatActivity gives to MessagesList: the newest message sits at position 0 (shown at the
// bottom, the list is laid out reversed); a message whose user id is senderId is outgoing, any other incoming.
package com.stfalcon.chatkit.messages;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {

    private final String senderId;
    private final MessageHolders holders;
    private final ArrayList<MESSAGE> items = new ArrayList<>();
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        // The image loader is not kept, so no avatars or images are ever loaded. ChatKit hands it
        // to the holders for exactly that.
        this.senderId = senderId;
        this.holders = holders;
    }

    @Override
    public int getItemViewType(int position) {
        IUser user = items.get(position).getUser();
        if (user != null && senderId != null && senderId.equals(user.getId())) {
            return MessageHolders.VIEW_TYPE_OUTCOMING_TEXT;
        }
        return MessageHolders.VIEW_TYPE_INCOMING_TEXT;
    }

    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.createViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder holder, int position) {
        final MESSAGE message = items.get(position);
        holder.onBind(message);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMessageLongClickListener != null) {
                    onMessageLongClickListener.onMessageLongClick(message);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /**
     * Adds a new (newest) message at the bottom of the list.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        // No date header is added here. ChatKit inserts one above a new message whose day differs
        // from that of the previous newest message.
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Adds older messages above the ones shown; reverse = the list is ordered oldest first.
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        ArrayList<MESSAGE> toAdd = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(toAdd);
        }
        int start = items.size();
        // Older messages are appended without date headers between days, unlike in ChatKit.
        items.addAll(toAdd);
        notifyItemRangeInserted(start, toAdd.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> onMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener;
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }
}
