/*
 * Holds one horizontal section's data, which Gson fills from the annotated keys. sliderType has no
 * annotation; GsonParser.getSlider sets it from the "type" key after checking that the value is
 * known. The two element lists start empty, so getSlider can append a single element directly. For
 * list-type sliders it replaces them through setElements and setSponsoWeatherElements instead.
 */
package com.selrino.selrino.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selrino.selrino.enumerations.SliderType;

import java.util.ArrayList;
import java.util.List;

public class Slider {
    private SliderType sliderType;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("preTitle")
    private String preTitle;
    @Expose
    @SerializedName("isShareActive")
    private Boolean isShareActive;
    @Expose
    @SerializedName("pictureShareUrl")
    private String pictureShareUrl;
    @Expose
    @SerializedName("miretteWhen")
    private String miretteWhen;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("position")
    private Integer position;
    @Expose
    @SerializedName("sponsorWeatherTitle")
    private String sponsorWeatherTitle;
    @Expose
    @SerializedName("sponsorWeatherLogoURL")
    private String sponsorWeatherLogoURL;
    @Expose
    @SerializedName("sponsoWeatherPictureURL")
    private String sponsoWeatherPictureURL;
    @Expose
    @SerializedName("sponsoWeatherCampaignId")
    private Integer sponsoWeatherCampaignId;
    @Expose
    @SerializedName("sponsoWeatherCity")
    private String sponsoWeatherCity;

    /**
     * These initializers run because Gson uses the no-arg constructor, which keeps getElements()
     * non-null for the add call in GsonParser.
     */
    private List<Element> elements = new ArrayList<>();
    private List<Element> sponsoWeatherElements = new ArrayList<>();

    public Slider() {
    }

    public SliderType getSliderType() {
        return sliderType;
    }

    public void setSliderType(SliderType sliderType) {
        this.sliderType = sliderType;
    }

    public List<Element> getElements() {
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    public List<Element> getSponsoWeatherElements() {
        return sponsoWeatherElements;
    }

    public void setSponsoWeatherElements(List<Element> sponsoWeatherElements) {
        this.sponsoWeatherElements = sponsoWeatherElements;
    }
}
