/*
 * Single no-argument callback; ChatRoom.load calls it once a mirette parses successfully.
 */
package com.selrino.selrino.intefaces;

public interface CompletionHandler {
    void complete ();
}
