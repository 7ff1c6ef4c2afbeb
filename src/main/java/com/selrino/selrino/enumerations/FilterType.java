/*
 * Favourite-list filter options, each holding a translation key; toString returns
 * Localize.translate of that key rather than the constant name.
 */
package com.selrino.selrino.enumerations;

import com.selrino.selrino.utils.Localize;

public enum FilterType {
    ALL("app_favorite_filter_all"),
    MIRETTE("app_favorite_filter_events"),
    INSPI("app_favorite_filter_great_spots"),
    MATCH("app_favorite_filter_matches");

    private String type;

    FilterType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return Localize.translate(type);
    }

}
