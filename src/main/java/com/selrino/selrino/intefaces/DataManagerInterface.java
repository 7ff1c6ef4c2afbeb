/*
 * Callback pair: one method receives a result Intent, the other, error, takes no arguments.
 */
package com.selrino.selrino.intefaces;

import android.content.Intent;

public interface DataManagerInterface {
    void completeWithIntent (Intent intent);

    void error ();
}
