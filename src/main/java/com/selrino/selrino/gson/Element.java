/*
 * Holds one listed item that Gson deserializes from the "element" object. Most getters replace
 * null with "", false or 0 so that callers can bind values without null checks. The date getters
 * parse "yyyy-MM-dd" strings and turn them into a weekday label or a "d MMM" label. They return ""
 * when either date is missing or cannot be parsed. elementType is not read from JSON;
 * GsonParser.getElement sets it after parsing.
 */
package com.selrino.selrino.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selrino.selrino.enumerations.ElementType;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Element {
    /**
     * Both formats are static and shared by every Element. Locale.US keeps month abbreviations
     * independent of the device language.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static SimpleDateFormat formatOut = new SimpleDateFormat("d MMM", Locale.US);

    /**
     * This field has no JSON annotation, so it stays null until setElementType is called.
     */
    private ElementType elementType;

    @Expose
    @SerializedName("isNew")
    private Boolean isNew;
    @Expose
    @SerializedName("showDate")
    private Boolean showDate;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("day")
    private String day;
    @Expose
    @SerializedName("moment")
    private String moment;
    @Expose
    @SerializedName("startDate")
    private String startDate;
    @Expose
    @SerializedName("endDate")
    private String endDate;
    @Expose
    @SerializedName("startTime")
    private String startTime;
    @Expose
    @SerializedName("endTime")
    private String endTime;
    @Expose
    @SerializedName("addressGoogle")
    private String addressGoogle;
    @Expose
    @SerializedName("placeName")
    private String placeName;
    @Expose
    @SerializedName("addressX")
    private Double addressX;
    @Expose
    @SerializedName("addressY")
    private Double addressY;
    @Expose
    @SerializedName("placePhone")
    private String placePhone;
    @Expose
    @SerializedName("eventFile")
    private String eventFile;
    @Expose
    @SerializedName("placeWebsite")
    private String placeWebsite;
    @Expose
    @SerializedName("eventWebsite")
    private String eventWebsite;
    @Expose
    @SerializedName("moreInfo")
    private String moreInfo;
    @Expose
    @SerializedName("website")
    private String website;
    @Expose
    @SerializedName("eventPrice")
    private String eventPrice;
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("eventMoreInfo")
    private String eventMoreInfo;
    @Expose
    @SerializedName("contactName")
    private String contactName;
    @Expose
    @SerializedName("contactPhone")
    private String contactPhone;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("pictureUrl")
    private String pictureUrl;
    @Expose
    @SerializedName("slug")
    private String slug;
    @Expose
    @SerializedName("squarePictureUrl")
    private String squarePictureUrl;
    @Expose
    @SerializedName("userFavorite")
    private Boolean userFavorite;
    /**
     * Lists initialised to null stay null when the JSON omits them, and getTags can return null
     * for the same reason.
     */
    @Expose
    @SerializedName("weather")
    private List<Weather> weather = null;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("tags")
    private List<Tag> tags = null;
    @Expose
    @SerializedName("minTemp")
    private String minTemp;
    @Expose
    @SerializedName("maxTemp")
    private String maxTemp;
    @Expose
    @SerializedName("weatherUrl")
    private String weatherUrl;
    @Expose
    @SerializedName("isFavorite")
    private Boolean isFavorite;
    @Expose
    @SerializedName("isSponsored")
    private Boolean isSponsored;
    @Expose
    @SerializedName("isPartnerSponso")
    private Boolean isPartnerSponso;
    @Expose
    @SerializedName("theme")
    private Theme theme;
    @Expose
    @SerializedName("category")
    private Category category;
    @Expose
    @SerializedName("business")
    private Business business;
    @Expose
    @SerializedName("distance")
    private String distance;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("allDayLong")
    private Boolean allDayLong;
    @Expose
    @SerializedName("preTitle")
    private String preTitle;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("themeTitle")
    private String themeTitle;
    @Expose
    @SerializedName("keywords")
    public List<String> keywords = null;
    @Expose
    @SerializedName("photos")
    public Map<String, String> photos;
    @Expose
    @SerializedName("adUrl")
    private String adUrl;

    public Element() {
    }

    public ElementType getElementType() {
        return elementType;
    }

    public void setElementType(ElementType elementType) {
        this.elementType = elementType;
    }

    /**
     * Parses the distance string as a double and prints it with one decimal, so "2.36" becomes
     * "2.4". String.format uses the default locale, so the decimal separator follows the device. A
     * non-numeric value throws NumberFormatException from Double.valueOf.
     */
    public String getDistance() {
        if(distance == null)
            return "";
        return Localize.translate("app_at").toUpperCase() + " " + String.format("%.1f", Double.valueOf(distance)) + " KM";
    }

    public Boolean getShowDate() {
        return showDate==null ? false : showDate;
    }

    /**
     * The raw start date is returned only when both dates are present, matching getToDateExact.
     */
    public String getFromDateExact() {
        return startDate==null||endDate==null ? "" : startDate;
    }

    public String getToDateExact() {
        return startDate==null||endDate==null ? "" : endDate;
    }

    /**
     * Returns "" for a one-day item, where start equals end, so that only the "to" side shows a
     * day. A parse failure prints the stack trace and yields "".
     */
    public String getFrom() {
        if(startDate==null || endDate==null || startDate.equals(endDate))
            return "";
        try {
            return JsonParser.getWeekDay(format.parse(startDate));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the start date, not a time, formatted as day number and short month.
     */
    public String getFromTime() {
        if(startDate==null||endDate==null || startDate.equals(endDate))
            return "";
        try {
            return formatOut.format(format.parse(startDate));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike getFrom, this still returns a value when start equals end, so a one-day item shows
     * its single day here.
     */
    public String getTo() {
        if(startDate==null||endDate==null)
            return "";
        try {
            return JsonParser.getWeekDay(format.parse(endDate));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getToTime() {
        if(startDate==null||endDate==null)
            return "";
        try {
            return formatOut.format(format.parse(endDate));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getStartTime() {
        return startTime==null ? "" : startTime;
    }

    /**
     * All-day items return the translated label before startTime is looked at. Otherwise the last
     * three characters are dropped and colons become "H", so "20:30:00" becomes "20:30" and then
     * "20H30". startTime must be at least three characters long, or substring throws.
     */
    public String getHour() {
        if(getAllDayLong())
            return Localize.translate("app_mirette_all_day");
        if(startTime==null)
            return "";
        return startTime.substring(0, startTime.length()-3).replace(":", "H");
    }

    public String getEndTime() {
        return endTime==null ? "" : endTime;
    }

    public Boolean getAllDayLong() {
        return allDayLong==null ? false : allDayLong;
    }

    public Boolean getUserFavorite() {
        return userFavorite==null ? false : userFavorite;
    }

    public Boolean getSponsored() {
        return isSponsored==null ? false : isSponsored;
    }

    public Boolean getFavorite() {
        return isFavorite==null ? false : isFavorite;
    }

    /**
     * eventPrice is checked before price. Only the exact string "0" yields the translated free
     * label; any other price, or none, yields "".
     */
    public String getPrice() {
        if(eventPrice!=null && eventPrice.equals("0"))
            return Localize.translate("app_gratis");
        if(price!=null && price.equals("0"))
            return Localize.translate("app_gratis");
        return "";
    }

    public String getSlug() {
        return slug==null ? "" : slug;
    }

    public String getSquarePictureUrl() {
        return squarePictureUrl==null ? "" : squarePictureUrl;
    }

    /**
     * A missing coordinate becomes 0.0, which is indistinguishable from a real zero.
     */
    public Double getAddressX() {
        return addressX==null ? 0. : addressX;
    }

    public Double getAddressY() {
        return addressY==null ? 0. : addressY;
    }

    public String getAddressGoogle() {
        return addressGoogle==null ? "" : addressGoogle;
    }

    public String getPlaceName() {
        return placeName==null ? "" : placeName;
    }

    /**
     * Falls back to placeName when title is null, and then to "".
     */
    public String getTitle() {
        if(title != null)
            return title;
        if(placeName != null)
            return placeName;
        return "";
    }

    public String getPlacePhone() {
        return placePhone==null ? "" : placePhone;
    }

    public String getEventFile() {
        return eventFile==null ? "" : eventFile;
    }

    public String getPlaceWebsite() {
        return placeWebsite==null ? "" : placeWebsite;
    }

    public String getEventWebsite() {
        return eventWebsite==null ? "" : eventWebsite;
    }

    public String getMoreInfo() {
        return moreInfo==null ? "" : moreInfo;
    }

    public String getWebsite() {
        return website==null ? "" : website;
    }

    public String getEventMoreInfo() {
        return eventMoreInfo==null ? "" : eventMoreInfo;
    }

    public String getContactName() {
        return contactName==null ? "" : contactName;
    }

    public String getContactPhone() {
        return contactPhone==null ? "" : contactPhone;
    }

    /**
     * A null status counts as not expired; any status other than "active" counts as expired.
     */
    public boolean getExpired() {
        return status != null && !status.equals("active");
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getPreTitle() {
        return preTitle==null ? "" : preTitle;
    }

    public Boolean getNew() {
        return isNew == null ? false : isNew;
    }

    public Boolean getPartnerSponso() {
        return isPartnerSponso == null ? false : isPartnerSponso;
    }
}
