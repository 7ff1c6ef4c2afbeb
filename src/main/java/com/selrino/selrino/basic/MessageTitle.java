package com.selrino.selrino.basic;

/**
 * A title message of the feed, with an optional text size
 */
public class MessageTitle {

    private String message;
    private Float size = null;

    public MessageTitle(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Float getSize() {
        return size;
    }
}
