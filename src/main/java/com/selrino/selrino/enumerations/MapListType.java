/*
 * Five constants with no data or behaviour, naming map list groupings.
 */
package com.selrino.selrino.enumerations;

public enum MapListType {
    ALL,
    EVENTS_GROUP,
    EVENTS,
    SPOTS_GROUP,
    SPOTS
}
