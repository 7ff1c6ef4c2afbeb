/*
 * Holds one sound of the feed and builds it from its JSON object. parse fills missing optional
 * keys with defaults and returns null instead of throwing when the object cannot be read, so
 * callers must check for null.
 */
package com.selrino.selrino.basic;

import org.json.JSONObject;

/**
 * AudioPlayer Base class (a sound of the feed: {type:"player", soundUrl, title, preTitle, slug})
 */

public class AudioPlayer {
    private String soundUrl;
    private String title;
    private String preTitle;
    private String slug;

    public AudioPlayer(String soundUrl, String title, String preTitle, String slug) {
        this.soundUrl = soundUrl;
        this.title = title;
        this.preTitle = preTitle;
        this.slug = slug;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPreTitle() {
        return preTitle;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Returns null when "soundUrl" is missing or any read fails; the exception is only printed.
     */
    public static AudioPlayer parse(JSONObject json) {

        AudioPlayer audioPlayer = null;

        try {

            // Missing "title" and "preTitle" keys give empty strings, not null.
            String title = "";
            String preTitle = "";
            String slug = null;

            if (json.has("title")) {
                title = json.getString("title");
            }

            if (json.has("preTitle")) {
                preTitle = json.getString("preTitle");
            }

            // The isNull check keeps slug null for an explicit JSON null as well as for a missing
            // key.
            if (json.has("slug") && !json.isNull("slug")) {
                slug = json.getString("slug");
            }

            audioPlayer = new AudioPlayer(json.getString("soundUrl"), title, preTitle, slug);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return audioPlayer;
    }
}
