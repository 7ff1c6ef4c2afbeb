/*
 * Maps element type strings to a fixed set of constants, folding several spellings into one value
 * and sending null or unrecognised text to UNKNOWN.
 */
package com.selrino.selrino.enumerations;

public enum ElementType {
    MIRETTE,
    INSPI,
    WEATHER,
    AD,
    AD_MIRETTE,
    SEE_MORE,
    NEWS,
    UNKNOWN;

    /**
     * Matching is exact and case-sensitive. For example, "sponsoredMirette" becomes MIRETTE and
     * "recommendedInspi" becomes INSPI, while "Mirette" becomes UNKNOWN.
     */
    public static ElementType getFromString(String elementType) {
        ElementType type;
        if (elementType == null) {
            type = UNKNOWN;
        } else if (elementType.equals("mirette") || elementType.equals("sponsoredMirette")) {
            type = MIRETTE;
        } else if (elementType.equals("inspi") || elementType.equals("recommendedInspi") || elementType.equals("sponsoredInspi")) {
            type = INSPI;
        } else if (elementType.equals("weatherDay")) {
            type = WEATHER;
        } else if (elementType.equals("news")) {
            type = NEWS;
        } else if (elementType.equals("ad")) {
            type = AD;
        } else if (elementType.equals("adMirette")) {
            type = AD_MIRETTE;
        } else if (elementType.equals("seeMore")) {
            type = SEE_MORE;
        } else {
            type = UNKNOWN;
        }
        return type;
    }
}
