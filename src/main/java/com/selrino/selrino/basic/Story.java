/*
 * Holds the medias of one author and builds them from JSON. parse reads each entry of "medias"
 * through Media.parse and keeps only the ones that parse. A Story exists only with at least one
 * media, so a null return tells the caller to drop the story.
 */
package com.selrino.selrino.basic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Story Base class (the medias of one author: {author, pictureUrl, medias:[Media…]})
 */

public class Story {
    private String author;
    private String pictureUrl;
    private ArrayList<Media> medias;

    public Story(String author, String pictureUrl, ArrayList<Media> medias) {
        this.author = author;
        this.pictureUrl = pictureUrl;
        this.medias = medias;
    }

    public String getAuthor() {
        return author;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public ArrayList<Media> getMedias() {
        return medias;
    }

    /**
     * Returns null when no media parses or when any read throws; the exception is only printed and
     * the partly filled list is discarded.
     */
    public static Story parse(JSONObject json) {

        Story story = null;

        try {

            // Missing "author" and "pictureUrl" keys give empty strings.
            String author = "";
            String pictureUrl = "";
            ArrayList<Media> medias = new ArrayList<>();

            if (json.has("author")) {
                author = json.getString("author");
            }

            if (json.has("pictureUrl")) {
                pictureUrl = json.getString("pictureUrl");
            }

            if (json.has("medias")) {
                JSONArray mediasJSON = json.getJSONArray("medias");
                for (int i = 0; i < mediasJSON.length(); i++) {
                    Media media = Media.parse(mediasJSON.getJSONObject(i));
                    // A media that Media.parse rejects as null is skipped, and the rest of the
                    // list is still read.
                    if (media != null) {
                        medias.add(media);
                    }
                }
            }

            // For example, "medias" with three entries of which none parse gives an empty list, so
            // the method returns null instead of an empty Story.
            if (!medias.isEmpty()) {
                story = new Story(author, pictureUrl, medias);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return story;
    }
}
