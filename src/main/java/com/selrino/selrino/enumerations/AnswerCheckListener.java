/*
 * Callback with one no-argument method, passed alongside an Answer to WizardTextViewHolder.bind.
 */
package com.selrino.selrino.enumerations;

public interface AnswerCheckListener {
    void onCheck();
}
