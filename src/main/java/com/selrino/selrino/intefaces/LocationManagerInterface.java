/*
 * Single callback after a location attempt; its boxed Boolean carries success and may be null.
 */
package com.selrino.selrino.intefaces;

public interface LocationManagerInterface {
    void afterGettingLocation (Boolean hasSucceed);
}
