/*
 * Holds one news item that Gson fills from the news JSON. There are getters and no setters, so the
 * values are read only after Gson sets them.
 */
package com.selrino.selrino.models;

import java.util.Date;

/**
 * A news item, built by Gson from the news JSON
 * ({id, title, shortText, htmlText, imageUrl, illustrationPictureUrl, slug, copyright, videoUrl, buttonUrl,
 * buttonName, customNews, city, date})
 */
public class News {

    /**
     * An Integer, so a missing id stays null instead of 0.
     */
    private Integer id;
    private String title;
    private String shortText;
    private String htmlText;
    private String imageUrl;
    private String illustrationPictureUrl;
    private String slug;
    private String copyright;
    private String videoUrl;
    private String buttonUrl;
    private String buttonName;
    /**
     * Defaults to false when the JSON has no "customNews" key, as long as Gson builds the object
     * through the implicit no-arg constructor.
     */
    private boolean customNews = false;
    private String city;
    /**
     * Gson turns the JSON value into a Date; the format it accepts depends on how the Gson
     * instance was built.
     */
    private Date date;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortText() {
        return shortText;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIllustrationPictureUrl() {
        return illustrationPictureUrl;
    }

    public String getSlug() {
        return slug;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public String getButtonName() {
        return buttonName;
    }

    public boolean isCustomNews() {
        return customNews;
    }

    public String getCity() {
        return city;
    }

    public Date getDate() {
        return date;
    }
}
