/*
 * Records one user interaction with an element (id, element, time, event and value) and turns it
 * into an org.json object. The object's event field carries the enum's lowercase wire string
 * rather than the constant name. EventName maps each tracked action to that string, and the
 * constructor resolves it once, so toParams only copies stored values.
 */
package com.selrino.selrino.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class InterestMark {

    String id;
    String element;
    Date moment;
    String event;
    String value;

    /**
     * event must be non-null because its name field is read here. SeenDuration10, for example, is
     * stored as "seen_duration_10".
     */
    public  InterestMark(String id, String element, Date moment, EventName event, String value) {
        this.id = id;
        this.element = element;
        this.moment = moment;
        this.event = event.name;
        this.value = value;
    }

    public JSONObject toParams() {

        // Each call gets a new formatter, which renders moment as year-month-day
        // hour:minute:second in the default time zone. A null moment makes format throw, and
        // because moment is put first the catch then returns an empty object.
        SimpleDateFormat formatWithTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        JSONObject params = new JSONObject();
        try {

            params.put("moment", formatWithTime.format(moment));
            params.put("element", element);
            params.put("id", id);
            params.put("event", event);
            params.put("value", value);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;

    }


    public enum EventName {

        Seen("seen"),
        SeenDuration("seen_duration"),
        SeenDuration0("seen_duration_0"),
        SeenDuration10("seen_duration_10"),
        SeenDuration20("seen_duration_20"),
        AddFavorite("add_favorite"),
        RemoveFavorite("remove_favorite"),
        AddCalendar("add_calendar"),
        Share("share"),
        Website("website"),
        ShowMap("show_map"),
        ContactOrganizer("contact_organizer"),
        Call("call"),
        AddSupermatch("add_supermatch"),
        JoinChatroom("join_chatroom"),
        ShowToCommunity("show_to_community"),
        OpenOrganizer("open_organizer"),
        ShowBusiness("show_business"),
        ;

        /**
         * The wire value that toParams sends as the event field.
         */
        String name;

        EventName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
