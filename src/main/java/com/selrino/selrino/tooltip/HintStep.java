/*
 * Pairs a hint text with the View it describes. Both are fixed at construction and exposed only
 * through getters.
 */
package com.selrino.selrino.tooltip;

import android.view.View;

public class HintStep {

    String hint;
    View view;

    public HintStep(String hint, View view) {
        this.hint = hint;
        this.view = view;
    }

    public String getHint() {
        return hint;
    }

    public View getView() {
        return view;
    }
}
