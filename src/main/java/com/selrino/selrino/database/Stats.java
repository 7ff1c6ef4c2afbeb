/*
 * Holds one analytics statistic record as string fields. It starts with origin "Android" and the
 * current app locale. Setting the id also classifies the element as mirette or inspi by its "_i"
 * suffix, unless an element is already set. The per-kind id getters then expose the id under only
 * one kind.
 */
package com.selrino.selrino.database;

import com.selrino.selrino.enumerations.RefererType;
import com.selrino.selrino.utils.Localize;

public class Stats {

    // MARK: MEMBERS

    private String id = "";
    private String type = "";
    private String element = "";
    private String x = "";
    private String y = "";
    private String moment = "";
    private String cityName = "";
    private String countryName = "";
    private String origin = "Android";
    /**
     * The locale is captured once, when the object is constructed.
     */
    private String locale = Localize.getInstance().currentLocale();
    private String refererType = "";
    private String refererId = "";

    // MARK: GETTERS AND SETTERS

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getMoment() {
        return moment;
    }

    public void setMoment(String moment) {
        this.moment = moment;
    }

    public void setId(String id) {

        // Only an empty element is derived from the id, so an explicit element such as "news" must
        // be set before setId to keep it.
        if (this.getElement().equals(""))
        {
            if (id.endsWith("_i"))
                this.setElement("inspi");
            else
                this.setElement("mirette");
        }

        // The "_i" suffix is removed after classification; "42_i" stores "42" with element
        // "inspi", and "42" stays "42" with element "mirette".
        this.id = id.endsWith("_i") ? id.substring(0, id.length() - 2) : id;
    }
    public String getId() {
        return id;
    }

    public String getMiretteId() {
        // Each of these four getters returns the literal string "null", not a Java null, when the
        // element is of another kind.
        return this.element.equals("mirette")? this.id : "null";
    }
    public String getInspiId() {
        return this.element.equals("inspi")? this.id : "null";
    }
    public String getNewsId() {
        return this.element.equals("news")? this.id : "null";
    }
    public String getSponsoId() {
        return this.element.equals("sponso")? this.id : "null";
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Language used.
     */
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }


    public String getRefererType() {
        return refererType;
    }
    /**
     * Stores the enum's toString value, so both overloads keep a plain string.
     */
    public void setRefererType(RefererType type) {
        this.refererType = type.toString();
    }

    public void setRefererType(String type) {
        this.refererType = type;
    }

    public String getRefererId() {
        return refererId;
    }

    public void setRefererId(String id) {
        this.refererId = id;
    }

    // MARK: TO STRING

    @Override
    public String toString() {
        return "Stats{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", element='" + element + '\'' +
                ", x='" + x + '\'' +
                ", y='" + y + '\'' +
                ", moment='" + moment + '\'' +
                ", cityName='" + cityName + '\'' +
                ", countryName='" + countryName + '\'' +
                ", origin='" + origin + '\'' +
                ", locale='" + locale + '\'' +
                ", refererId='" + refererId + '\'' +
                ", referer='" + refererType + '\'' +
                '}';
    }
}
