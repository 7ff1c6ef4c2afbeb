/*
 * Gson model of a category with an id and a name. @Expose only matters when the Gson instance
 * excludes fields without it.
 */
package com.selrino.selrino.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {
    @Expose
    @SerializedName("id")
    public Integer id;
    @Expose
    @SerializedName("name")
    public String name;
}
