/*
 * Holds one tag that Gson builds from the tags JSON or that is filled through its setters. The
 * SerializedName annotations map the two picture urls of the JSON onto image and smallImage.
 * checked holds the user's selection, and clone gives a copy whose selection can change without
 * touching the original.
 */
package com.selrino.selrino.database;

import com.google.gson.annotations.SerializedName;

/**
 * A tag, built by Gson from the tags JSON ({id, name, picturePreferencesUrl, pictureIllustrationUrl, categoryId})
 * or by JsonParser
 */
public class Theme implements Cloneable {

    private String id;
    private String name;
    /**
     * Gson fills this field from the "picturePreferencesUrl" key, not from "image".
     */
    @SerializedName("picturePreferencesUrl")
    private String image;
    /**
     * Gson fills this from "pictureIllustrationUrl"; it can be set but has no getter.
     */
    @SerializedName("pictureIllustrationUrl")
    private String smallImage;
    private String categoryId;
    private Category category;
    /**
     * Defaults to false, also after Gson builds the object through the implicit no-arg
     * constructor.
     */
    private boolean checked = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public Theme clone() {
        try {
            return (Theme) super.clone();
        } catch (CloneNotSupportedException e) {
            // Theme implements Cloneable, so super.clone does not throw here, and the checked
            // exception becomes an error instead of a return value.
            throw new AssertionError(e);
        }
    }
}
