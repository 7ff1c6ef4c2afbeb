/*
 * Holds a list of elements together with settings that apply to the list as a whole, such as a
 * title, shadow, sharing, slug and premium flags, and an optional sponsored-weather block. Callers
 * fill it with setters and read it back with getters. getTitleWithNew builds a styled title from
 * atitle and titleIsNew. isSponsoWeatherActive decides whether the sponsored block is usable by
 * checking its city, its picture URL and a companion Mirette list that must match the element
 * count. Because equals and hashCode come from ArrayList, two instances with the same elements
 * compare equal whatever their settings.
 */
package com.selrino.selrino.basic;

import android.text.Html;
import android.text.Spanned;

import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.enumerations.SliderType;

import java.util.ArrayList;

/**
 * A list of items with display settings (title, shadow, share, premium) and sponsored weather data
 */
public class MirettesArrayList<T> extends java.util.ArrayList<T> {

    // Custom
    private SliderType sliderType;
    /**
     * The string fields below start empty and the booleans false, except shadow, which starts
     * true, so none of these getters returns null until a caller sets null.
     */
    private boolean shadow = true;
    private String atitle = "";
    private String aId = "";
    private String mId = "";
    private String abeforeTitle = "";
    private boolean adotsOnTop = false;
    private boolean ashowMore = false;
    /**
     * Starts at -1; setaAction stores any int without a range check.
     */
    private int aAction= -1;
    private boolean isShareActive = false;
    private String pictureShareUrl = "";
    private boolean titleIsNew = false;
    private String slug = "";
    private boolean isPremium = false;


    // sponsored weather
    private Integer sponsoWeatherCampaignId;
    /**
     * The sponsored-weather fields have no initializer, so each getter returns null until its
     * setter runs; only the city, the picture URL and the Mirette list take part in
     * isSponsoWeatherActive.
     */
    private String sponsoWeatherCity;
    private String sponsoWeatherPictureURL;
    private String sponsoWeatherSponsorTitle;
    private String sponsoWeatherLogoURL;
    private String sponsoWeatherBorderColor;
    private ArrayList<Mirette> sponsoWeatherMirettes;

    public int getaAction() {
        return aAction;
    }

    public void setaAction(int aAction) {
        this.aAction = aAction;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public String getAtitle() {
        return atitle;
    }

    public Spanned getTitleWithNew(){

        // Adds a coloured NEW tag only when titleIsNew is set; otherwise the suffix is empty and
        // the title is rendered alone.
        String newTag = getTitleIsNew() ? " <font color='#fd6565'>NEW</font>" : "";
        // atitle is concatenated unescaped, so any HTML inside it is parsed too; for atitle "Top"
        // with titleIsNew true, the result shows Top followed by a coloured NEW.
        return Html.fromHtml(getAtitle() + newTag);

    }


    public void setAtitle(String atitle) {
        this.atitle = atitle;
    }

    public String getAbeforeTitle() {
        return abeforeTitle;
    }

    public void setAbeforeTitle(String abeforeTitle) {
        this.abeforeTitle = abeforeTitle;
    }

    public boolean isAdotsOnTop() {
        return adotsOnTop;
    }

    public void setAdotsOnTop(boolean adotsOnTop) {
        this.adotsOnTop = adotsOnTop;
    }

    public boolean isAshowMore() {
        return ashowMore;
    }

    public void setAshowMore(boolean ashowMore) {
        this.ashowMore = ashowMore;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public boolean isShareActive() {
        return isShareActive;
    }

    public void setShareActive(boolean shareActive) {
        isShareActive = shareActive;
    }

    public String getPictureShareUrl() {
        return pictureShareUrl;
    }

    public void setPictureShareUrl(String pictureShareUrl) {
        this.pictureShareUrl = pictureShareUrl;
    }

    public boolean getTitleIsNew() {
        return titleIsNew;
    }

    public void setTitleIsNew(boolean titleIsNew) {
        this.titleIsNew = titleIsNew;
    }

    public Integer getSponsoWeatherCampaignId() {
        return sponsoWeatherCampaignId;
    }

    public void setSponsoWeatherCampaignId(Integer sponsoWeatherCampaignId) {
        this.sponsoWeatherCampaignId = sponsoWeatherCampaignId;
    }

    public String getSponsoWeatherCity() {
        return sponsoWeatherCity;
    }

    public void setSponsoWeatherCity(String sponsoWeatherCity) {
        this.sponsoWeatherCity = sponsoWeatherCity;
    }

    public String getSponsoWeatherPictureURL() {
        return sponsoWeatherPictureURL;
    }

    public void setSponsoWeatherPictureURL(String sponsoWeatherPictureURL) {
        this.sponsoWeatherPictureURL = sponsoWeatherPictureURL;
    }

    public String getSponsoWeatherSponsorTitle() {
        return sponsoWeatherSponsorTitle;
    }

    public void setSponsoWeatherSponsorTitle(String sponsoWeatherSponsorTitle) {
        this.sponsoWeatherSponsorTitle = sponsoWeatherSponsorTitle;
    }

    public String getSponsoWeatherLogoURL() {
        return sponsoWeatherLogoURL;
    }

    public void setSponsoWeatherLogoURL(String sponsoWeatherLogoURL) {
        this.sponsoWeatherLogoURL = sponsoWeatherLogoURL;
    }

    /**
     * Returns the stored list itself, so changes made through it affect the size check in
     * isSponsoWeatherActive.
     */
    public ArrayList<Mirette> getSponsoWeatherMirettes() {
        return sponsoWeatherMirettes;
    }

    public void setSponsoWeatherMirettes(ArrayList<Mirette> sponsoWeatherMirettes) {
        this.sponsoWeatherMirettes = sponsoWeatherMirettes;
    }

    public boolean isSponsoWeatherActive() {
        // All three conditions must hold: the city and the picture URL must be non-null, non-empty
        // and not the literal text "null", and there must be exactly one sponsored Mirette per
        // element. With 5 elements, 5 Mirettes pass and 4 fail, and an empty list with an empty
        // Mirette list passes the size check.
        return (this.sponsoWeatherCity != null && !this.sponsoWeatherCity.equals("") && !this.sponsoWeatherCity.equals("null") &&
                this.sponsoWeatherPictureURL != null && !this.sponsoWeatherPictureURL.equals("") && !this.sponsoWeatherPictureURL.equals("null") &&
                this.sponsoWeatherMirettes != null && this.sponsoWeatherMirettes.size() == this.size());
    }

    public SliderType getSliderType() {
        return sliderType;
    }

    /**
     * sliderType has no default and stays null until set.
     */
    public void setSliderType(SliderType sliderType) {
        this.sliderType = sliderType;
    }

    public String getSponsoWeatherBorderColor() {
        return sponsoWeatherBorderColor;
    }

    public void setSponsoWeatherBorderColor(String sponsoWeatherBorderColor) {
        this.sponsoWeatherBorderColor = sponsoWeatherBorderColor;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }
}
