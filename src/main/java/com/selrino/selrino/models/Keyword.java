/*
 * Immutable id and name pair built by parse from a JSON string. parse returns null when either
 * field is missing or the text fails to parse.
 */
package com.selrino.selrino.models;

import org.json.JSONObject;

public class Keyword {

    Integer id;
    String name;

    public Keyword(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static Keyword parse(String json) {
        try {
            JSONObject j = new JSONObject(json);
            if(!j.has("id") || !j.has("name")) {
                return null;
            }

            return new Keyword(j.getInt("id"), j.getString("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
