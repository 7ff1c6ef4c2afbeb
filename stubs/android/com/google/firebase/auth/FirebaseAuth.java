// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here; no auth server).
// The app's only calls are getInstance() and signOut() (datasources/Account.logout). Nothing signs in to
// Firebase here (the chat uses the app account's user id), so signing out has nothing to forget.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
    }
}
