/*
 * Holds a review's id and title plus a sent flag that starts false; parse builds one from JSON,
 * where both id and title are required.
 */
package com.selrino.selrino.basic;

import org.json.JSONObject;

/**
 * Review Base class
 */

public class Review {
    private Integer id;
    private String title;
    private Boolean sent = false;

    public Review(Integer id, String title) {
        this.id = id;
        this.title = title;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Boolean isSent() {
        return sent;
    }

    public void setSent(Boolean sent) {
        this.sent = sent;
    }

    public static Review parse(JSONObject json) {

        Review review = null;

        try {

            // getInt and getString throw when a key is missing or has the wrong type, so such
            // input is caught below and parse returns null.
            review = new Review(json.getInt("id"), json.getString("title"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return review;
    }
}
