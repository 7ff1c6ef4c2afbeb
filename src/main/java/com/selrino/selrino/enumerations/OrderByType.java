/*
 * Favourites sort options, each keeping a translation key, so toString yields the text
 * Localize.translate returns for it.
 */
package com.selrino.selrino.enumerations;

import com.selrino.selrino.utils.Localize;

public enum OrderByType {
    DATE_ASC("app_favorite_order_date_asc"),
    DATE_DESC("app_favorite_order_date_desc"),
    DISTANCE_ASC("app_favorite_order_distance_asc"),
    DISTANCE_DESC("app_favorite_order_distance_desc");

    private String type;

    OrderByType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return Localize.translate(type);
    }

}
