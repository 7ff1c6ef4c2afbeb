/*
 * Wizard content kinds parsed from lowercase strings.
 */
package com.selrino.selrino.enumerations;

public enum WizardContentType {
    MESSAGE,
    QUESTION,
    UNKNOWN;


    /**
     * Only exact "message" or "question" match. Null, other casing or any other text becomes
     * UNKNOWN, so the result is never null.
     */
    public static WizardContentType getFromString(String type) {
        WizardContentType contentType;
        if (type == null) {
            contentType = UNKNOWN;
        } else if (type.equals("message")) {
            contentType = MESSAGE;
        } else if (type.equals("question")) {
            contentType = QUESTION;
        } else {
            contentType = UNKNOWN;
        }
        return contentType;
    }

}
