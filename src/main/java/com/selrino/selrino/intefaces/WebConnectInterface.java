package com.selrino.selrino.intefaces;

public interface WebConnectInterface {
    void afterWebConnect (String id, String response);
}
