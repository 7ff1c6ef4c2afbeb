/*
 * Callback contract whose single method receives a Message to report.
 */
package com.selrino.selrino.intefaces;

import com.selrino.selrino.models.Message;

public interface ChatActivityInterface {
    void report (Message message);
}
