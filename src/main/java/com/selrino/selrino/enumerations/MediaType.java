/*
 * Parses a media type string into PHOTO, VIDEO or UNKNOWN.
 */
package com.selrino.selrino.enumerations;

public enum MediaType {
    PHOTO,
    VIDEO,
    UNKNOWN;

    /**
     * Only exact "photo" or "video" match. Null, other casing such as "Photo", or any other text
     * yields UNKNOWN.
     */
    public static MediaType getFromString(String type) {
        MediaType mediaType;
        if (type == null) {
            mediaType = UNKNOWN;
        } else if (type.equals("photo")) {
            mediaType = PHOTO;
        } else if (type.equals("video")) {
            mediaType = VIDEO;
        } else {
            mediaType = UNKNOWN;
        }
        return mediaType;
    }
}
