/*
 * Keeps an in-memory map of the logged-in user's chat rooms, keyed by each room's event database
 * path, and mirrors it from the user's "chatRooms" node in Firebase Realtime Database.
 * fetchChatRooms attaches one value listener. Each snapshot is walked by event type and then by
 * event id, and each room is parsed and then added or merged. Keys missing from the snapshot are
 * dropped, the badge is refreshed and the listener is notified. detach removes the listener and
 * empties the map, so a later fetch can attach again; the read methods work on copies of the map's
 * values.
 */
package com.selrino.selrino.datasources;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.selrino.selrino.Application;
import com.selrino.selrino.MainActivity;
import com.selrino.selrino.basic.Constants;
import com.selrino.selrino.intefaces.ChatRoomManagerListener;
import com.selrino.selrino.intefaces.CompletionHandler;
import com.selrino.selrino.models.ChatRoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton class that manage chat room list
 */
public class ChatRoomManager {

    private static final String TAG = "ChatRoomManager";

    /**
     * Gets dataUpdated once at the end of each snapshot and again each time a room finishes
     * loading; it may be null.
     */
    public ChatRoomManagerListener chatRoomManagerListener;
    /**
     * Keyed by getEventDBPath, so a room seen again in a later snapshot merges into the existing
     * object instead of being duplicated.
     */
    private Map<String, ChatRoom> chatRoomDict = new HashMap<>();
    /**
     * Non-null only while a listener is attached; fetchChatRooms checks it to avoid attaching a
     * second listener.
     */
    private DatabaseReference chatRoomsRef;
    private ValueEventListener eventListener;
    private static ChatRoomManager sInstance;

    /**
     * Creates the shared instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static ChatRoomManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChatRoomManager();
        }
        return sInstance;
    }

    ChatRoomManager() {
    }

    /**
     * Removes only the local entry; the next snapshot that still contains the room adds it back.
     */
    public void delete(ChatRoom chatRoom) {
        this.chatRoomDict.remove(chatRoom.getEventDBPath());
    }

    /**
     * Returns a new list, so callers can sort or change it without touching the map; its order
     * follows the HashMap and is unspecified.
     */
    public ArrayList<ChatRoom> getChatRooms() {
        return new ArrayList<>(this.chatRoomDict.values());
    }

    /**
     * Sorts by most unread first and breaks ties by join date, newest first. Example: unread
     * counts 3, 0 and 0, where the second 0 joined later, sort as the 3-room, then the later 0,
     * then the earlier 0.
     */
    public ArrayList<ChatRoom> getSortedChatRooms() {
        ArrayList<ChatRoom> chatRooms = this.getChatRooms();
        Collections.sort(chatRooms, new Comparator<ChatRoom>() {
            @Override
            public int compare(ChatRoom chatRoom, ChatRoom t1) {
                if (chatRoom.getUnreadCount().equals(t1.getUnreadCount())) {
                    return t1.getJoinDate().compareTo(chatRoom.getJoinDate());
                } else {
                    return (chatRoom.getUnreadCount() > t1.getUnreadCount() ? -1 : 1);
                }
            }
        });
        return chatRooms;
    }

    /**
     * Sums the unread counts of all rooms; returns 0 when the map is empty.
     */
    public int unreadCount() {
        int count = 0;
        for (ChatRoom chatRoom: this.getChatRooms()) {
            count += chatRoom.getUnreadCount();
        }
        return count;
    }

    /**
     * Fetch all logged user chat rooms.
     */

    public void fetchChatRooms() {
        // Runs only for a logged-in user with no listener attached, so repeated calls do nothing
        // until detach clears the reference.
        if (Application.getInstance().getAccount().isLoggedIn() && this.chatRoomsRef == null) {
            this.chatRoomsRef =
                    FirebaseDatabase.getInstance().getReference()
                            .child(Constants.DatabaseRefUsers())
                            .child(Application.getInstance().getAccount().getUserId())
                            .child("chatRooms");

            // The listener receives the whole node when it is attached and after every change, so
            // each call rebuilds the set of live paths from scratch.
            eventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Collects every path in this snapshot; after the loop it decides which rooms
                    // survive.
                    Set<String> eventDBPaths = new HashSet<>();
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        //get chatRoom key
                        String eventType = dsp.getKey();
                        // Second-level children are keyed by event id; each value is re-serialised
                        // to JSON with Gson so ChatRoom.parse gets the type, the id and the
                        // payload.
                        for (DataSnapshot dsp2 : dsp.getChildren()) {
                            String eventId = dsp2.getKey();
                            // An exception on one room is printed and that room is skipped; the
                            // other rooms in the snapshot still load.
                            try {
                                ChatRoom chatRoom = ChatRoom.parse(eventType, eventId, new Gson().toJson(dsp2.getValue()));
                                if (chatRoom != null) {
                                    eventDBPaths.add(chatRoom.getEventDBPath());
                                    // A new room is stored as parsed; an existing one is updated
                                    // in place, so references held elsewhere stay the same object.
                                    if (chatRoomDict.get(chatRoom.getEventDBPath()) == null) {
                                        chatRoomDict.put(chatRoom.getEventDBPath(), chatRoom);
                                    } else {
                                        chatRoomDict.get(chatRoom.getEventDBPath()).update(chatRoom);
                                    }
                                    // load runs for new and existing rooms alike, and each
                                    // completion fires an extra dataUpdated besides the one at the
                                    // end of onDataChange.
                                    chatRoomDict.get(chatRoom.getEventDBPath()).load(new CompletionHandler() {
                                        @Override
                                        public void complete() {
                                            if (chatRoomManagerListener != null) {
                                                chatRoomManagerListener.dataUpdated();
                                            }
                                        }
                                    });
                                } else {
                                    Log.e(TAG, "chatRoom is null, cannot append to dictionary");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // rooms no longer on the user's node are gone
                    chatRoomDict.keySet().retainAll(eventDBPaths);
                    // Runs after pruning, so the badge counts only rooms still present.
                    updateBadge();
                    if (chatRoomManagerListener != null) {
                        chatRoomManagerListener.dataUpdated();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Cancellation is only logged; the reference stays set, so fetchChatRooms will
                    // not attach again until detach runs.
                    Log.w(TAG, databaseError.toException());
                }
            };
            this.chatRoomsRef.addValueEventListener(eventListener);
        }
    }

    /**
     * Makes no Firebase call when no listener is attached; the reference and the map are cleared
     * in either case.
     */
    public void detach() {
        if (this.chatRoomsRef != null && this.eventListener != null) {
            this.chatRoomsRef.removeEventListener(this.eventListener);
        }
        // fetchChatRooms attaches again for the next logged user
        this.chatRoomsRef = null;
        this.chatRoomDict.clear();
    }

    /**
     * Does nothing when MainActivity holds no reference or the referenced activity is gone.
     */
    public void updateBadge() {
        if (MainActivity.mActivityRef != null && MainActivity.mActivityRef.get() != null) {
            ((MainActivity) MainActivity.mActivityRef.get()).updateBadge();
        }
    }
}
