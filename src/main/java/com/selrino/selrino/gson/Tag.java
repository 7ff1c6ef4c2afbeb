/*
 * Gson model of a tag with an id, a name and an illustration picture url. The fields are public
 * and also have getters for the name and the url.
 */
package com.selrino.selrino.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tag {
    @Expose
    @SerializedName("id")
    public Integer id;
    @Expose
    @SerializedName("name")
    public String name;
    /**
     * Filled from the JSON key of the same name; null when the key is missing.
     */
    @Expose
    @SerializedName("pictureIllustrationUrl")
    public String pictureIllustrationUrl;

    public String getName() {
        return name;
    }

    public String getPictureIllustrationUrl() {
        return pictureIllustrationUrl;
    }
}
