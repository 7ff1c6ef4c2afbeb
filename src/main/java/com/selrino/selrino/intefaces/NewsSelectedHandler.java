/*
 * Single callback that receives a boxed Integer index, which can therefore be null.
 */
package com.selrino.selrino.intefaces;

public interface NewsSelectedHandler {
    void selected(Integer index);
}
