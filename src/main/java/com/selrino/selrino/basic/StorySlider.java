/*
 * Holds the list of stories shown as a slider in the feed and builds it from JSON. parse calls
 * Story.parse for each entry of "stories", keeps the non-null ones and returns null when none
 * remain.
 */
package com.selrino.selrino.basic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * StorySlider Base class (the stories of the feed: {type:"story", stories:[Story…]})
 */

public class StorySlider {
    private ArrayList<Story> stories;

    public StorySlider(ArrayList<Story> stories) {
        this.stories = stories;
    }

    public ArrayList<Story> getStories() {
        return stories;
    }

    /**
     * Returns null when "stories" is missing, holds no valid story, or cannot be read; the
     * exception is only printed.
     */
    public static StorySlider parse(JSONObject json) {

        StorySlider storySlider = null;

        try {

            ArrayList<Story> stories = new ArrayList<>();

            if (json.has("stories")) {
                JSONArray storiesJSON = json.getJSONArray("stories");
                for (int i = 0; i < storiesJSON.length(); i++) {
                    Story story = Story.parse(storiesJSON.getJSONObject(i));
                    // Story.parse returns null for a story without medias, so such stories are
                    // dropped here.
                    if (story != null) {
                        stories.add(story);
                    }
                }
            }

            if (!stories.isEmpty()) {
                storySlider = new StorySlider(stories);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return storySlider;
    }
}
