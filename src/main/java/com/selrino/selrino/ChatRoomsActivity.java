/*
 * Shows the signed-in user's chat rooms, read sorted from the shared ChatRoomManager, in a
 * vertical list fed through ChatRoomAdapter. The activity puts itself in the manager's single
 * listener slot so that dataUpdated re-reads the list, and it empties that slot on destroy only if
 * the slot still holds this instance. Taps and swipes arrive as Mirette callbacks and are matched
 * back to a ChatRoom by Mirette id. A signed-out user gets an alert that leads to LoginActivity,
 * and the manager is then neither fetched nor listened to.
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.selrino.selrino.adapters.ChatRoomAdapter;
import com.selrino.selrino.basic.Constants;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.datasources.ChatRoomManager;
import com.selrino.selrino.intefaces.ChatRoomManagerListener;
import com.selrino.selrino.intefaces.HorizontalMiretteAdapterInterface;
import com.selrino.selrino.models.ChatRoom;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SwipeToDeleteCallback;
import com.selrino.selrino.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * List of the chat rooms the logged user joined (datasources/ChatRoomManager).
 * Tap: opens the room (ChatActivity). Swipe: leaves the room.
 */
public class ChatRoomsActivity extends AppCompatActivity implements ChatRoomManagerListener, HorizontalMiretteAdapterInterface {

    private ChatRoomAdapter adapter;
    /**
     * The list last returned by getSortedChatRooms in updateData. getChatRoom searches only this
     * list, so a room counts as known only after a refresh has picked it up.
     */
    private ArrayList<ChatRoom> chatRooms = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView noResultTextView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_rooms);

        ((TextView) findViewById(R.id.title)).setText(Localize.translate("app_chat_rooms_title"));

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        noResultTextView = findViewById(R.id.no_result);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ChatRoomAdapter(this, this);
        recyclerView.setAdapter(adapter);

        // The swipe helper gets the same adapter that holds the rooms, so a swipe acts on the rows
        // shown here.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The early return keeps a signed-out user's screen from registering with ChatRoomManager
        // or starting a fetch. The alert's button opens the login screen and closes this one.
        if (!Application.getInstance().getAccount().isLoggedIn()) {
            Utils.displayAlert(this, Localize.translate("app_chat_rooms_title"), Localize.translate("app_chat_not_logged_message"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    startActivity(new Intent(ChatRoomsActivity.this, LoginActivity.class));
                    ChatRoomsActivity.this.finish();
                }
            }, false);
            return;
        }

        // The listener is registered before the fetch so a fetch answer can reach dataUpdated. The
        // updateData right after shows whatever the manager already holds.
        ChatRoomManager.getInstance().chatRoomManagerListener = this;
        ChatRoomManager.getInstance().fetchChatRooms();
        updateData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Application.getInstance().getAccount().isLoggedIn()) {
            // Another screen may have taken the single listener slot while this one was hidden, so
            // each resume claims it again and re-reads the list.
            ChatRoomManager.getInstance().chatRoomManagerListener = this;
            updateData();
        }
    }

    @Override
    protected void onDestroy() {
        // The slot is cleared only while it still points here, so a newer screen's registration is
        // not wiped.
        if (ChatRoomManager.getInstance().chatRoomManagerListener == this) {
            ChatRoomManager.getInstance().chatRoomManagerListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    private void updateData() {
        chatRooms = ChatRoomManager.getInstance().getSortedChatRooms();
        adapter.setDataChatRoom(chatRooms);

        // An empty list shows the translated "none" text in place of the rows.
        if (chatRooms.isEmpty()) {
            noResultTextView.setText(Localize.translate("app_chat_rooms_none"));
            noResultTextView.setVisibility(View.VISIBLE);
        } else {
            noResultTextView.setVisibility(View.GONE);
        }
    }

    private ChatRoom getChatRoom(Mirette mirette) {
        for (ChatRoom chatRoom : chatRooms) {
            // Rooms are matched by their Mirette id. The first match wins, and null means the
            // Mirette is not in the current list.
            if (chatRoom.getMirette().getId().equals(mirette.getId())) {
                return chatRoom;
            }
        }
        return null;
    }

    //============================================================================================//
    //      ChatRoomManagerListener
    //============================================================================================//

    @Override
    public void dataUpdated() {
        updateData();
    }

    //============================================================================================//
    //      HorizontalMiretteAdapterInterface
    //============================================================================================//

    @Override
    public void onClickMirette(Mirette mirette) {
        ChatRoom chatRoom = getChatRoom(mirette);
        if (chatRoom == null) {
            return;
        }

        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        // The room travels to ChatActivity as a Gson JSON string. The expired flag below can only
        // be true for a Mirette that is not an inspi.
        intent.putExtra("chatRoom", new Gson().toJson(chatRoom));
        intent.putExtra("eventIsExpired", !mirette.isInspi() && mirette.isExpired());
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    /**
     * Swipe: the user leaves the room (removed from his chat rooms and from the room members).
     */
    @Override
    public void deleteMirette(Mirette mirette) {
        ChatRoom chatRoom = getChatRoom(mirette);
        // No matching room: updateData resets the adapter to chatRooms, so the list again matches
        // the stored rooms after the swipe.
        if (chatRoom == null) {
            updateData();
            return;
        }

        String userId = Application.getInstance().getAccount().getUserId();
        Map<String, Object> update = new HashMap<>();
        // One updateChildren call writes both paths, and a null value deletes a path in Firebase.
        // This removes the room from the user's chatRooms and the user from the room's members.
        update.put(Constants.DatabaseRefUsers() + "/" + userId + "/chatRooms" + chatRoom.getEventDBPath(), null);
        update.put(ChatActivity.kChatRooms + chatRoom.getEventDBPath() + "/members/" + userId, null);
        FirebaseDatabase.getInstance().getReference().updateChildren(update);

        // The local list and badge are updated at once, without waiting for Firebase to confirm
        // the write.
        ChatRoomManager.getInstance().delete(chatRoom);
        ChatRoomManager.getInstance().updateBadge();
        updateData();
    }
}
