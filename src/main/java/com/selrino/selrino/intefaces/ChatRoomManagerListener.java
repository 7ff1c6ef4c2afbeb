/*
 * Listener contract with a single no-argument dataUpdated callback.
 */
package com.selrino.selrino.intefaces;

public interface ChatRoomManagerListener {
    void dataUpdated ();
}
