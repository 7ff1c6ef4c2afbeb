/*
 * Organizer item kinds whose constant names match their string form; getFromString maps a string
 * back to its constant.
 */
package com.selrino.selrino.enumerations;

public enum OrganizerItemType {
    parking("parking"),
    travel("travel"),
    beforeEvents("beforeEvents"),
    afterEvents("afterEvents"),
    weather("weather"),
    review("review");

    private String type;

    OrganizerItemType(String type) {
        this.type = type;
    }

    /**
     * Unlike the other parsers, this one has no fallback constant. Null or an unrecognised string
     * such as "Parking" returns null, so any dereference of the result needs a null check first.
     */
    public static OrganizerItemType getFromString(String type) {
        OrganizerItemType organizerItemType = null;
        if (type == null) {
            organizerItemType = null;
        } else if (type.equals("parking")) {
            organizerItemType = parking;
        } else if (type.equals("travel")) {
            organizerItemType = travel;
        } else if (type.equals("beforeEvents")) {
            organizerItemType = beforeEvents;
        } else if (type.equals("afterEvents")) {
            organizerItemType = afterEvents;
        } else if (type.equals("weather")) {
            organizerItemType = weather;
        } else if (type.equals("review")) {
            organizerItemType = review;
        }
        return organizerItemType;
    }

}
