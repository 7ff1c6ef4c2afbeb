/*
 * Messages for logged-out users, each stored as a translation key. toString returns
 * Localize.translate of that key, so the text depends on the loaded language, not on the constant
 * name.
 */
package com.selrino.selrino.enumerations;

import com.selrino.selrino.utils.Localize;

public enum OverlayType {
    FAVORIS("app_no_login_message_favoris"),
    BUSINESS("app_no_login_message_business"),
    TAG("app_no_login_message_tag"),
    CALENDAR("app_no_login_calendar"),
    CONTEST("app_no_login_contest"),
    ORGANIZER("app_no_login_message_organizer");
    private String type = "";
    OverlayType(String type)
    {
        this.type = type;
    }
    @Override
    public String toString(){
        return Localize.translate(type);
    }
}
