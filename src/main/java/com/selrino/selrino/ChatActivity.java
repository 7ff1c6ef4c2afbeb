package com.selrino.selrino;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.selrino.selrino.basic.Constants;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.datasources.Account;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.intefaces.ChatActivityInterface;
import com.selrino.selrino.models.ChatRoom;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.models.Message;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.viewholders.CustomIncomingMessageViewHolder;
import com.selrino.selrino.viewholders.CustomOutcomingMessageViewHolder;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Chat room of an event (mirette or inspi).
 * Database: chatRooms/<eventType>/<id>/messages/<pushId> = {sender: {senderId, displayName}, timestamp, text, moderator, deleted}
 *           chatRooms/<eventType>/<id>/members/<userId> = true
 *           chatRooms/<eventType>/<id>/reports/<pushId> = {messageId, reporterId, timestamp}
 *           users/<userId>/chatRooms/<eventType>/<id> = {title, unreadCount, joinTimestamp, slug, picture} (read by ChatRoomManager)
 * Sending a message joins the room.
 */
public class ChatActivity extends AppCompatActivity implements ChatActivityInterface {

    private static final String TAG = "ChatActivity";

    public static final String kChatRooms = "chatRooms";

    private ChatRoom chatRoom;
    private Mirette mirette;
    private String userId;

    private DatabaseReference roomRef;
    private DatabaseReference messagesRef;
    private DatabaseReference membersRef;
    private DatabaseReference userChatRoomRef;
    private ValueEventListener messagesListener;
    private ValueEventListener membersListener;
    private ValueEventListener userChatRoomListener;

    private Set<String> members = new HashSet<>();
    private boolean joined = false;

    private MessagesList messagesList;
    private MessagesListAdapter<Message> adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Account account = Application.getInstance().getAccount();
        try {
            // A missing or unreadable extra leaves chatRoom null, and the check below then closes
            // the screen.
            chatRoom = new Gson().fromJson(getIntent().getStringExtra("chatRoom"), ChatRoom.class);
        } catch (Exception e) {
            Log.e(TAG, "Cannot parse chatRoom", e);
        }

        // Returning here leaves every reference and listener unset, which is why onResume, onPause
        // and onDestroy test for null.
        if (chatRoom == null || !account.isLoggedIn()) {
            Log.e(TAG, "Cannot open chat: no chatRoom or user not logged in");
            finish();
            return;
        }
        userId = account.getUserId();

        // Same room path for a room of the list (id without "_i") and a room made by Mirette.getChatRoom() (inspi id with "_i")
        mirette = chatRoom.getMirette();
        chatRoom.setEventType(mirette.isInspi() ? "inspi" : "mirette");
        chatRoom.setId(mirette.getId().replace("_i", ""));

        ((TextView) findViewById(R.id.title)).setText(chatRoom.getTitle());
        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        MessageHolders holders = new MessageHolders()
                .setIncomingTextConfig(CustomIncomingMessageViewHolder.class, R.layout.item_chat_incoming_message, this)
                .setOutcomingTextConfig(CustomOutcomingMessageViewHolder.class, R.layout.item_chat_outcoming_message);
        // Messages whose user id equals userId are drawn with the outgoing holder, and all others
        // with the incoming one.
        adapter = new MessagesListAdapter<>(userId, holders, null);
        messagesList = findViewById(R.id.messagesList);
        messagesList.setAdapter(adapter);

        MessageInput input = findViewById(R.id.input);
        TextView expiredTextView = findViewById(R.id.expired);
        // An expired event gets no input, so sendMessage cannot run, but the listeners below still
        // show the room read-only.
        if (getIntent().getBooleanExtra("eventIsExpired", false)) {
            input.setVisibility(View.GONE);
            expiredTextView.setText(Localize.translate("app_chat_event_expired"));
            expiredTextView.setVisibility(View.VISIBLE);
        } else {
            expiredTextView.setVisibility(View.GONE);
            input.getInputEditText().setHint(Localize.translate("app_chat_input_hint"));
            input.setInputListener(new MessageInput.InputListener() {
                @Override
                public boolean onSubmit(CharSequence text) {
                    // The return value tells MessageInput whether the text was taken;
                    // whitespace-only text trims to empty and returns false.
                    return sendMessage(text.toString().trim());
                }
            });
        }

        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // The room, the user's entry, join() and ChatRoomsActivity.deleteMirette all build their
        // paths from getEventDBPath(), so they must stay in step.
        roomRef = root.child(kChatRooms + chatRoom.getEventDBPath());
        messagesRef = roomRef.child("messages");
        membersRef = roomRef.child("members");
        userChatRoomRef = root.child(Constants.DatabaseRefUsers()).child(userId).child("chatRooms" + chatRoom.getEventDBPath());

        messagesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                updateMessages(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, databaseError.toException());
            }
        };
        // This stays attached for the whole life of the activity and is removed in onDestroy, not
        // in onPause.
        messagesRef.addValueEventListener(messagesListener);

        membersListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Replaced whole on each change; until the first snapshot arrives the set is
                // empty, and a message sent then raises no one's unread count.
                members.clear();
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    members.add(dsp.getKey());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, databaseError.toException());
            }
        };
        membersRef.addValueEventListener(membersListener);

        // While the room is shown, its messages are read: the unread count of the user stays at 0
        userChatRoomListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // joined follows the user's entry only while this listener is attached, which is
                // between onResume and onPause.
                joined = dataSnapshot.exists();
                if (joined && dataSnapshot.hasChild("unreadCount")) {
                    Long unreadCount = dataSnapshot.child("unreadCount").getValue(Long.class);
                    // Writing only when the count is non-zero ends the loop: the write fires this
                    // listener again with 0, which writes nothing.
                    if (unreadCount != null && unreadCount != 0) {
                        userChatRoomRef.child("unreadCount").setValue(0);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, databaseError.toException());
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (userChatRoomRef != null) {
            // Attached only while visible, so the unread count is kept at 0 only while the room is
            // on screen.
            userChatRoomRef.addValueEventListener(userChatRoomListener);
        }
    }

    @Override
    protected void onPause() {
        if (userChatRoomRef != null) {
            userChatRoomRef.removeEventListener(userChatRoomListener);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // messagesRef and membersRef are set together in onCreate, so one null check covers both
        // removals.
        if (messagesRef != null) {
            messagesRef.removeEventListener(messagesListener);
            membersRef.removeEventListener(membersListener);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    private void openDetail() {
        Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
        intent.putExtra("id", mirette.getId());
        intent.putExtra("miretteGSON", new Gson().toJson(mirette));
        intent.putExtra("fromChatActivity", true);
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    //============================================================================================//
    //      MESSAGES
    //============================================================================================//

    private void updateMessages(DataSnapshot dataSnapshot) {
        ArrayList<Message> messages = new ArrayList<>();
        Message previous = null;
        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
            // Entries that Message.parse rejects are skipped and do not become the previous
            // message.
            Message message = Message.parse(dsp.getKey(), new Gson().toJson(dsp.getValue()));
            if (message != null) {
                // Children come in key order, and push keys follow creation time, so this compares
                // each message with the one sent just before it.
                message.setPreviousMessageFromSameSender(previous != null && previous.getUser().getId().equals(message.getUser().getId()));
                messages.add(message);
                previous = message;
            }
        }

        // The whole list is rebuilt on every change, including a moderator deletion, and the
        // scroll position is reset each time.
        adapter.clear();
        adapter.addToEnd(messages, true);
        messagesList.scrollToPosition(0);
    }

    private boolean sendMessage(String text) {
        if (text.isEmpty()) {
            return false;
        }

        Account account = Application.getInstance().getAccount();

        // Joining before the push writes the user's entry and membership; joined is set at once,
        // without waiting for the server.
        if (!joined) {
            join();
        }

        Map<String, Object> sender = new HashMap<>();
        sender.put("senderId", userId);
        sender.put("displayName", account.getSuperChatUsername());

        Map<String, Object> message = new HashMap<>();
        message.put("sender", sender);
        message.put("timestamp", System.currentTimeMillis());
        message.put("text", text);
        if (account.isChatModerator()) {
            message.put("moderator", true);
        }
        messagesRef.push().setValue(message);

        // The sender is skipped, so only the other members see their unread count rise.
        for (String memberId : members) {
            if (!memberId.equals(userId)) {
                incrementUnreadCount(memberId);
            }
        }
        return true;
    }

    /**
     * Puts the room among the user's chat rooms (ChatRoomManager) and the user among the room members.
     */
    private void join() {
        Map<String, Object> room = new HashMap<>();
        room.put("title", chatRoom.getTitle());
        // A room always starts at 0 unread for the member who joins it.
        room.put("unreadCount", 0);
        room.put("joinTimestamp", System.currentTimeMillis());
        room.put("slug", chatRoom.getSlug());
        room.put("picture", chatRoom.getPicture());

        Map<String, Object> update = new HashMap<>();
        update.put(Constants.DatabaseRefUsers() + "/" + userId + "/chatRooms" + chatRoom.getEventDBPath(), room);
        update.put(kChatRooms + chatRoom.getEventDBPath() + "/members/" + userId, true);
        // A multi-path update writes both entries together or not at all.
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        joined = true;

        // Logged once per join, because a later send in the same visit finds joined true.
        InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.JoinChatroom, "");
    }

    private void incrementUnreadCount(String memberId) {
        final DatabaseReference memberChatRoomRef = FirebaseDatabase.getInstance().getReference()
                .child(Constants.DatabaseRefUsers())
                .child(memberId)
                .child("chatRooms" + chatRoom.getEventDBPath());

        // The member's entry is read once and then count + 1 is written; a null count is taken as
        // 0.
        memberChatRoomRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // a member who left the room has no entry any more: nothing to count
                if (dataSnapshot.hasChild("unreadCount")) {
                    Long unreadCount = dataSnapshot.child("unreadCount").getValue(Long.class);
                    memberChatRoomRef.child("unreadCount").setValue((unreadCount != null ? unreadCount : 0) + 1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, databaseError.toException());
            }
        });
    }

    //============================================================================================//
    //      ChatActivityInterface
    //============================================================================================//

    /**
     * Report button of an incoming message: a moderator moderates (deletes) it, any other user reports it.
     */
    @Override
    public void report(final Message message) {
        // A message already marked deleted can be neither reported nor deleted again.
        if (message.isDeleted()) {
            return;
        }

        final boolean moderator = Application.getInstance().getAccount().isChatModerator();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setMessage(Localize.translate(moderator ? "app_chat_delete_confirm" : "app_chat_report_confirm"))
                .setCancelable(true)
                .setPositiveButton(Localize.translate("app_ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (moderator) {
                            // Deletion only sets a flag, so the message stays in the database.
                            messagesRef.child(message.getId()).child("deleted").setValue(true);
                        } else {
                            Map<String, Object> report = new HashMap<>();
                            report.put("messageId", message.getId());
                            report.put("reporterId", userId);
                            report.put("timestamp", System.currentTimeMillis());
                            roomRef.child("reports").push().setValue(report);
                            Toast.makeText(ChatActivity.this, Localize.translate("app_chat_report_sent"), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(Localize.translate("app_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // A dialog shown on a finishing activity can fail to attach to its window.
        if (!isFinishing()) {
            builder.create().show();
        }
    }
}
