package com.selrino.selrino.basic;

import com.selrino.selrino.datasources.Searches;

/**
 * A button of the feed that brings the search back to a default location (city name, area)
 */
public class DefaultLocationButton {

    private String cityName = "";
    private String area = "";

    public DefaultLocationButton(String cityName, String area) {
        this.cityName = cityName;
        this.area = area;
    }

    public String getCityName() {
        return cityName;
    }

    public void setArea() {
        Searches.current.area = area;
    }
}
