/*
 * Holds one story item and builds it from a JSON object with parse. The constructor fills only id,
 * type and url. The other fields stay null, and duration keeps its default, unless parse finds
 * their key with a non-null value. parse returns null instead of throwing, so callers must check
 * for null.
 */
package com.selrino.selrino.basic;

import com.selrino.selrino.enumerations.MediaType;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Media Base class (a photo or a video of a story:
 * {id, type:"photo"|"video", url, duration (ms), date:"yyyy-MM-dd HH:mm:ss", title, titleColor, slug, buttonName})
 */

public class Media {
    /**
     * Display time in milliseconds used when the JSON has no usable duration; a duration of null,
     * for example, leaves 5000.
     */
    private static final int DEFAULT_DURATION = 5000;

    private Integer id;
    private MediaType type;
    private String url;
    private int duration = DEFAULT_DURATION;
    private Date date;
    private String title;
    private String titleColor;
    private String slug;
    private String buttonName;

    public Media(Integer id, MediaType type, String url) {
        this.id = id;
        this.type = type;
        this.url = url;
    }

    public Integer getId() {
        return id;
    }

    public MediaType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }

    public Date getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getSlug() {
        return slug;
    }

    public String getButtonName() {
        return buttonName;
    }

    public static Media parse(JSONObject json) {

        Media media = null;

        try {

            MediaType type = MediaType.getFromString(json.getString("type"));
            // An unrecognised type drops the whole item before id or url are read.
            if (type == MediaType.UNKNOWN) {
                return null;
            }

            // getInt and getString throw when id or url is missing, and the catch turns that into
            // null.
            media = new Media(json.getInt("id"), type, json.getString("url"));

            // Each optional key is read only when present and not JSON null; otherwise the field
            // keeps its default.
            if (json.has("duration") && !json.isNull("duration")) {
                media.duration = json.getInt("duration");
            }

            if (json.has("date") && !json.isNull("date")) {
                // Parsed in the device's default time zone with Locale.US. Text that does not
                // match the pattern throws ParseException, so a bad date discards the whole media,
                // not just the date.
                media.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getString("date"));
            }

            if (json.has("title") && !json.isNull("title")) {
                media.title = json.getString("title");
            }

            if (json.has("titleColor") && !json.isNull("titleColor")) {
                media.titleColor = json.getString("titleColor");
            }

            if (json.has("slug") && !json.isNull("slug")) {
                media.slug = json.getString("slug");
            }

            if (json.has("buttonName") && !json.isNull("buttonName")) {
                media.buttonName = json.getString("buttonName");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, even one after the object was built, yields null, so no half-filled
            // media is returned.
            media = null;
        }

        return media;
    }
}
