/*
 * Holds one ad banner of the feed through plain getters and setters. Every field starts with a
 * default, so an Image that was never set still has empty strings, opens its url inside the app
 * and draws a shadow.
 */
package com.selrino.selrino.basic;

/**
 * An ad banner of the feed (id, image, url, openUrlOutside, shadow)
 */
public class Image {

    private String id = "";
    private String image = "";
    private String url = "";
    /**
     * Defaults to false; callers set it to true to open the url outside the app.
     */
    private boolean openUrlOutside = false;
    /**
     * Defaults to true, so a banner has a shadow unless setShadow(false) is called.
     */
    private boolean shadow = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isOpenUrlOutside() {
        return openUrlOutside;
    }

    public void setOpenUrlOutside(boolean openUrlOutside) {
        this.openUrlOutside = openUrlOutside;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }
}
