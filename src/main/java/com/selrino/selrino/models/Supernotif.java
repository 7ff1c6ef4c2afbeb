/*
 * Model of a notification preference whose annotated fields are named for Gson. toParams and
 * getParams build the request JSON and send the id under notification_preference_id. isOpen,
 * isOpenThemes and errorFields carry no annotations and hold view state such as an expanded flag
 * and field errors. Most getters replace nulls with defaults, but the two serializers read the raw
 * fields.
 */
package com.selrino.selrino.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Supernotif {

    /**
     * A null isOpen means getOpen follows enabled.
     */
    Boolean isOpen;
    Boolean isOpenThemes = false;
    /**
     * Starts empty and is replaced as a whole by setErrorFields.
     */
    ArrayList<String> errorFields = new ArrayList<>();

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("notification_edition_id")
    private Integer editionId;

    @Expose
    @SerializedName("enabled")
    private Boolean enabled;

    @Expose
    @SerializedName("notification_edition_title")
    private String title;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("addressGoogle")
    private String addressGoogle;

    @Expose
    @SerializedName("addressX")
    private Double addressX;

    @Expose
    @SerializedName("addressY")
    private Double addressY;

    @Expose
    @SerializedName("radius")
    private Integer radius;

    @Expose
    @SerializedName("tags")
    private ArrayList<Integer> tags;

    public Supernotif(Integer id, Integer editionId, Boolean enabled, String title, String city, String country, String addressGoogle, Double addressX, Double addressY, Integer radius, ArrayList<Integer> tags) {
        this.id = id;
        this.editionId = editionId;
        this.enabled = enabled;
        this.title = title;
        this.city = city;
        this.country = country;
        this.addressGoogle = addressGoogle;
        this.addressX = addressX;
        this.addressY = addressY;
        this.radius = radius;
        this.tags = tags;
    }

    /**
     * JSONObject.put with a null value removes the key, so null fields, including null tags, are
     * left out.
     */
    public JSONObject toParams() {

        JSONObject object = new JSONObject();
        try{
            object.put("notification_preference_id", id);
            object.put("notification_edition_id", editionId);
            object.put("enabled", enabled);
            object.put("city", city);
            object.put("country", country);
            object.put("addressGoogle", addressGoogle);
            object.put("addressX", addressX);
            object.put("addressY", addressY);
            object.put("radius", radius);
            object.put("tags", tags != null ? new JSONArray(tags) : null);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return object;
    }


    public Integer getEditionId() {
        return editionId;
    }

    public Boolean getEnabled() {
        return enabled == null ? false : enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddressGoogle() {
        return addressGoogle;
    }

    public void setAddressGoogle(String addressGoogle) {
        this.addressGoogle = addressGoogle;
    }

    public Double getAddressX() {
        return addressX;
    }

    public void setAddressX(Double addressX) {
        this.addressX = addressX;
    }

    public Double getAddressY() {
        return addressY;
    }

    public void setAddressY(Double addressY) {
        this.addressY = addressY;
    }

    /**
     * Defaults to 25 only here; toParams and getParams send the raw field, which can be null.
     */
    public Integer getRadius() {
        return radius == null ? 25 : radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    /**
     * When tags is null, a new empty list is returned, so adding to it does not store anything.
     * Otherwise the stored list itself is returned.
     */
    public ArrayList<Integer> getTags() {
        return tags == null ? new ArrayList<>() : tags;
    }

    public void setTags(ArrayList<Integer> tags) {
        this.tags = tags;
    }


    /**
     * Falls back to getEnabled, which gives false when enabled is null.
     */
    public Boolean getOpen() {
        return isOpen == null ?  getEnabled() : isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }

    public ArrayList<String> getErrorFields() {
        return errorFields;
    }

    public void setErrorFields(ArrayList<String> errorFields) {
        this.errorFields = errorFields;
    }

    /**
     * Unlike toParams, tags is always sent, as [] when the field is null.
     */
    public JSONObject getParams() {

        JSONObject object = new JSONObject();
        try{
            object.put("notification_preference_id", id);
            object.put("notification_edition_id", editionId);
            object.put("enabled", enabled);
            object.put("city", city);
            object.put("country", country);
            object.put("addressGoogle", addressGoogle);
            object.put("addressX", addressX);
            object.put("addressY", addressY);
            object.put("radius", radius);
            JSONArray array = new JSONArray();

            for( Integer tagId : getTags()){
                array.put(tagId);
            }
            object.put("tags", array);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return object;
    }

    /**
     * Converts the ids to strings in a new list: [3,7] gives ["3","7"].
     */
    public ArrayList<String> getSelectedTags() {

        ArrayList<String> stringTags = new ArrayList<>();
        for (Integer tag : getTags()) {
            stringTags.add(tag.toString());
        }

        return stringTags;
    }

    public Boolean getOpenThemes() {
        return isOpenThemes == null ? false : isOpenThemes;
    }

    public void setOpenThemes(Boolean openThemes) {
        isOpenThemes = openThemes;
    }
}
