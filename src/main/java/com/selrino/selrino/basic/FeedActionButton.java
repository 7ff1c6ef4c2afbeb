package com.selrino.selrino.basic;

/**
 * An action button of the feed (confirm email, login, preferences)
 */
public class FeedActionButton {

    public enum Type {
        CONFIRM_EMAIL,
        LOGIN,
        PREFERENCES
    }

    private Type type;

    public FeedActionButton(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
