package com.selrino.selrino.intefaces;

/**
 * Handlers of the left, right and center buttons of a three steps card.
 */

public interface SelectorViewHandler {
    /**
     * Each of the three handlers takes no arguments and returns nothing.
     */
    void leftButtonHandler();
    void rightButtonHandler();
    void centerButtonHandler();
}
