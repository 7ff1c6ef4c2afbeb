/*
 * Single callback that receives x and y scroll coordinates as ints.
 */
package com.selrino.selrino.intefaces;

public interface ScrollingHeader {
    void checkScroll (int x, int y);
}
