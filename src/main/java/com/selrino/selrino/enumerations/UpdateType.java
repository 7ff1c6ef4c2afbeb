/*
 * Update kinds by version level, each with a numeric id from 0 to 3.
 */
package com.selrino.selrino.enumerations;

public enum UpdateType {
    MAJOR(0),
    MINOR(1),
    PATCH(2),
    UNKNOWN(3);

    private int id = 0;

    UpdateType(int id) {
        this.id = id;
    }

    /**
     * Linear scan over values(). An id with no match, such as 7 or -1, returns UNKNOWN, and so
     * does 3.
     */
    public static UpdateType getTypeForVersionLevel(int id) {
        UpdateType type = UNKNOWN;
        for (UpdateType updateType : UpdateType.values()) {
            if (updateType.id == id) {
                type = updateType;
                break;
            }
        }
        return type;
    }
}
