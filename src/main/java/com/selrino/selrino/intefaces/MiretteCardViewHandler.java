/*
 * Two callbacks that open and close a feedback view; closing takes a sendEvent flag.
 */
package com.selrino.selrino.intefaces;

public interface MiretteCardViewHandler {
    void openNotInterestingFeedbackView();
    void closeNotInterestingFeedbackView(boolean sendEvent);
}
