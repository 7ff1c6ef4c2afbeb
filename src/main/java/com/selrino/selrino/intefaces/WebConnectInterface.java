/*
 * Callback that receives a type and a result string; ChatRoom's implementations ignore the type.
 */
package com.selrino.selrino.intefaces;

public interface WebConnectInterface {
    void afterWebConnect (String type, String result);
}
