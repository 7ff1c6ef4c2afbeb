/*
 * Holds theme data that Gson maps from the annotated JSON keys. It can nest a Category, and
 * Element refers to it through its "theme" field.
 */
package com.selrino.selrino.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Theme {
    @Expose
    @SerializedName("id")
    public Integer id;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("slug")
    public String slug;
    @Expose
    @SerializedName("isNew")
    public Boolean isNew;
    @Expose
    @SerializedName("category")
    public Category category;
}
