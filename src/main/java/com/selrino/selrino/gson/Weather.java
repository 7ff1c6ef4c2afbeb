/*
 * Holds one weather entry that Gson maps from the annotated keys; Element keeps a list of these.
 * weatherUrl is typed Object, so Gson accepts any JSON value there and callers must check its
 * runtime type.
 */
package com.selrino.selrino.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Weather {
    @Expose
    @SerializedName("day")
    public String day;
    @Expose
    @SerializedName("moment")
    public String moment;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("minTemp")
    public String minTemp;
    @Expose
    @SerializedName("maxTemp")
    public String maxTemp;
    @Expose
    @SerializedName("weatherUrl")
    public Object weatherUrl;
    @Expose
    @SerializedName("pictureUrl")
    public String pictureUrl;
}
