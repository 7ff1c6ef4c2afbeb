/*
 * Three expansion states of the search engine: fully expanded, half expanded, or hidden.
 */
package com.selrino.selrino.enumerations;

public enum SearchEngineStatus {
    FULL_EXPANDED,
    HALF_EXPANDED,
    HIDDEN
}
