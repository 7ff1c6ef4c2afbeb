// Stand-in for com.stfalcon.chatkit.messages.MessagesList (stfalcon ChatKit, not served here).
// A RecyclerView laid out bottom-up (newest message at the bottom) for a MessagesListAdapter.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
        init();
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
    }
}
