package com.selrino.selrino.basic;

/**
 * An illustration of the feed (a drawable resource)
 */
public class Illustration {

    private int src;

    public Illustration(int src) {
        this.src = src;
    }

    public int getSrc() {
        return src;
    }
}
