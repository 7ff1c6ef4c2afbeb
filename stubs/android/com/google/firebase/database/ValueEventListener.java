// Stand-in for com.google.firebase.database.ValueEventListener (firebase-database, not served here).
// Gets the data at a path when it is added and after every write that changes it (datasources/ChatRoomManager).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
