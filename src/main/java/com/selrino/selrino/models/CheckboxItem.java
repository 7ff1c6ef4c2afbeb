/*
 * Holds one selectable item with id, key, name and enabled flag, and only those four are marked
 * for Gson serialization; it also keeps a type and a three-state like flag in memory. getParams
 * and getProfilingParams turn the item into org.json objects. The first describes the item itself,
 * and the second reports a like or dislike verdict, or returns null when there is nothing to
 * report.
 */
package com.selrino.selrino.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class CheckboxItem {

    /**
     * Shared by every getParams call. It stamps moment to the second in local time, and Locale.US
     * keeps the digits ASCII.
     */
    private SimpleDateFormat formatWithTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Expose
    @SerializedName("id")
    Integer id = -1;
    @Expose
    @SerializedName("key")
    String key = "";
    @Expose
    @SerializedName("name")
    String name = "";
    @Expose
    @SerializedName("enabled")
    boolean enabled = false;

    /**
     * Not marked for Gson, so only the JSON built by the two param methods carries it.
     */
    String type = "";
    /**
     * null means no verdict, true means like and false means dislike.
     */
    Boolean like = null;

    public CheckboxItem(String key, String name) {
        this.key = key;
        this.name = name;
        enabled = false;
        like = null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getLike() {
        return like;
    }

    public void setLike(Boolean like) {
        this.like = like;
    }

    public JSONObject getParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            // Both null and -1 mean no id, so the field is left out rather than sent as -1.
            if (id != null && !id.equals(-1))
                params.put("id", id);
            // moment is added only with a key: key "music" gives key plus the current time, while
            // an empty key gives just type and possibly id.
            if (key != null && !key.isEmpty()) {
                params.put("key", key);
                params.put("moment", formatWithTime.format(new Date()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;

    }


    @Nullable
    public JSONObject getProfilingParams() {
        // With no verdict there is nothing to send, so callers must handle a null result.
        if(like == null) return null;
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            // A verdict without a real id can't be reported, so the else branch also returns null.
            // For example, id 7 with like true gives type, id 7 and status "like".
            if (id != null && !id.equals(-1)) {
                params.put("id", id);
                params.put("status", like ? "like" : "dislike");
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return params;

    }

}
