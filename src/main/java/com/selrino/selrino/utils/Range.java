/*
 * Pair of nullable Integer bounds, stored as given, with no check that lower is at most upper.
 */
package com.selrino.selrino.utils;

public class Range {

    private Integer lower;
    private Integer upper;

    public Range(Integer lower, Integer upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public Integer getLower() {
        return lower;
    }

    public Integer getUpper() {
        return upper;
    }
}
