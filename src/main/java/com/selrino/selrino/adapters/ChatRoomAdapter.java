/*
 * Shows chat rooms through the inherited horizontal Mirette list and adds an unread badge to each
 * row. setDataChatRoom keeps the rooms and hands the parent a list of their Mirettes in the same
 * order. A position therefore names the same room in both lists, which onBindViewHolder and
 * deleteMirette rely on.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.intefaces.HorizontalMiretteAdapterInterface;
import com.selrino.selrino.models.ChatRoom;
import com.selrino.selrino.viewholders.HorizontalMiretteViewHolder;

import java.util.ArrayList;

public class ChatRoomAdapter extends HorizontalMiretteAdapter {

  private ArrayList<ChatRoom> arrayList = new ArrayList<>();

  public ChatRoomAdapter(Context context) {
    super(context, false);
  }

  public ChatRoomAdapter(Context context, HorizontalMiretteAdapterInterface horizontalMiretteAdapterInterface) {
    super(context, false, horizontalMiretteAdapterInterface);
  }

  public void setDataChatRoom(ArrayList<ChatRoom> data) {
    if (this.arrayList != data) {
      this.arrayList = data;
    }

    // Rebuilt on every call, even for the same list, so the parent gets each room's current
    // Mirette.
    ArrayList<Mirette> miretteArrayList = new ArrayList<>();
    for (ChatRoom chatRoom: arrayList) {
      miretteArrayList.add(chatRoom.getMirette());
    }

    super.setData(miretteArrayList);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);

    HorizontalMiretteViewHolder viewHolder = (HorizontalMiretteViewHolder) holder;
    ChatRoom item = arrayList.get(position);

    // A count of 0 or less hides the badge, while a count of 3 shows the text "3".
    if (item.getUnreadCount() > 0) {
      viewHolder.badgeCounter.setText(item.getUnreadCount() + "");
      viewHolder.badgeCounter.setVisibility(View.VISIBLE);
    } else {
      viewHolder.badgeCounter.setVisibility(View.GONE);
    }
  }


  @Override
  public void deleteMirette(int position) {
    // The row position is mapped to its room's Mirette before being handed to the listener, and
    // with no listener set the call does nothing.
    ChatRoom item = arrayList.get(position);
    Mirette m = item.getMirette();
    if (horizontalMiretteAdapterInterface != null) {
      horizontalMiretteAdapterInterface.deleteMirette(m);
    }
  }
}
