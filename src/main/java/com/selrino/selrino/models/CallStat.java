/*
 * Records one call event (a moment, element, id, locale and a called flag) and turns it into a
 * JSONObject in toParams. The moment is formatted as yyyy-MM-dd HH:mm:ss in the default time zone,
 * using US locale conventions.
 */
package com.selrino.selrino.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CallStat {
    Date moment;
    String element, id, locale;
    Boolean called;

    public void setCalled(Boolean called) {
        this.called = called;
    }

    public CallStat(Date moment, String element, String id, String locale, Boolean called) {
        this.moment = moment;
        this.element = element;
        this.id = id;
        this.locale = locale;
        this.called = called;
    }

    /**
     * A null moment makes format throw before any put, so an empty object is returned. Under
     * org.json, putting a null locale or called removes or omits that key.
     */
    public JSONObject toParams () {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        JSONObject json = new JSONObject();
        try {
            json.put("moment", format.format(this.moment));
            json.put("element", this.element);
            json.put("id", this.id);
            json.put("locale", this.locale);
            json.put("called", this.called);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
