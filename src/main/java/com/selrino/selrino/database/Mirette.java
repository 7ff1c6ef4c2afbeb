/*
 * Holds one event or inspiration record, called a Mirette, as a mutable bean. Most fields default
 * to empty strings and some to -1. Beyond plain getters and setters it derives display values:
 * distance text, price text and hour text, start and end dates parsed from separate date and time
 * strings, and photo lists. It also builds related objects such as a chat room, a deep link and a
 * notification id. Some methods read shared app state: the account favorites, the current user
 * location and search settings, the category cache and the map's selected Mirette. The id drives
 * equality, hashing and the inspi/mirette split.
 */
package com.selrino.selrino.database;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.basic.Weather;
import com.selrino.selrino.datasources.Categories;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.enumerations.GPSState;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.gson.Tag;
import com.selrino.selrino.models.Business;
import com.selrino.selrino.models.ChatRoom;
import com.selrino.selrino.models.Keyword;
import com.selrino.selrino.utils.LocalNotificationHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.Utils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class Mirette {

    /**
     * An id ending in "_i" marks an inspiration instead of a mirette; see isInspi. A non-empty id
     * is also what equals and hashCode compare.
     */
    private String id = "";
    /**
     * Kept as the raw distance string in kilometres, as received. getDistanceAsDouble and
     * getDistance parse it, and getCalculatedDistance may replace it with a live value.
     */
    private String distance = "";
    private String title = "";
    private String time = "";
    private String price = "";
    /**
     * -1 means no category. getCategory then returns null and getIcon returns -1.
     */
    private int categoryId = -1;
    private String from = "";
    private String to = "";
    private String fromTime = "";
    private String toTime = "";
    private String categoryName = "";
    private String ad = "";
    private int click = -1;
    private boolean seeMore = false;
    private boolean supermatched = false;

    //android map value :
    private double addressX = 0;
    /**
     * addressX is latitude and addressY is longitude. A value of exactly 0 in either counts as
     * unset in getLocation.
     */
    private double addressY = 0;

    private Business business;
    private ArrayList<Keyword> keywords;
    private ArrayList<Weather> weatherArrayList;

    /**
     * Key is a photo URL and value is its description; getAllPhotoUrls and getAllPhotoDescriptions
     * read the two sides.
     */
    private Map<String, String> photos;

    /**
     * Builds a new chat room for this record on each call. The unread count starts at 0, the join
     * date is now, and the room points back to this instance. The event type follows the id
     * suffix, as in isInspi.
     */
    public ChatRoom getChatRoom() {

        ChatRoom chatRoom = new ChatRoom();

        chatRoom.setEventType(this.isInspi() ? "inspi" : "mirette");
        chatRoom.setId(this.id);
        chatRoom.setTitle(this.title);
        chatRoom.setUnreadCount(0);
        chatRoom.setJoinDate(new Date());
        chatRoom.setSlug(this.slug);
        chatRoom.setPicture(this.squarePictureUrl);
        chatRoom.setMirette(this);

        return chatRoom;
    }

    /**
     * Looks up the cached category by the id turned into a string, for example 3 becomes "3". A -1
     * id skips the lookup and returns null.
     */
    public Category getCategory(Context context) {
            if (this.getCategoryId() != -1) {
                return Categories.getInstance().get(this.getCategoryId() + "");
            }

        return null;
    }

    public boolean isSeeMore() {
        return seeMore;
    }

    public void setSeeMore(boolean seeMore) {
        this.seeMore = seeMore;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    private String url = "";

    public String getUrl() {
        // Both a null value and the literal text "null" are normalised to an empty string.
        if (this.url == null || this.url.equals("null")) {
            return "";
        }

        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public boolean hasDate() {
        return !this.from.equals("");
    }


    // MARK: Icon
    public int getIcon() {
        // Only category ids 1 to 8 have a drawable. Any other id returns -1, which callers must
        // check before using it as a resource.
        switch (this.categoryId) {
            case 1: { return R.drawable.type1; }
            case 2: { return R.drawable.type2; }
            case 3: { return R.drawable.type3; }
            case 4: { return R.drawable.type4; }
            case 5: { return R.drawable.type5; }
            case 6: { return R.drawable.type6; }
            case 7: { return R.drawable.type7; }
            case 8: { return R.drawable.type8; }
            default: { return -1; }
        }
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public boolean isExpired() {
        // True only for the exact status "finished". A null or any other status counts as not
        // expired.
        return  (this.getStatus() != null && this.getStatus().equals("finished"));
    }

    private boolean isSponsored = false;

    public boolean isSponsored() {
        return isSponsored;
    }

    public void setSponsored(boolean sponsored) {
        isSponsored = sponsored;
    }

    public double getDistanceAsDouble() {

        // Any parse failure, such as an empty or non-numeric string, is logged and yields 0. For
        // example "2.5" gives 2.5 and "" gives 0.
        try {

            return Double.valueOf(this.distance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0f;

    }


    /**
     * Prefers a live distance from the user's current position. That needs a known user location,
     * coordinates on this record and automatic GPS mode in the current search. Otherwise it falls
     * back to the stored distance string.
     */
    public double getCalculatedDistance() {

        Location location = this.getLocation();

        if (MyLocationManager.currentUserLocation != null && location != null) {

            if (Searches.current.gps == GPSState.AUTOMATIC) {
                Location userLocation = MyLocationManager.currentUserLocation;

                // distanceTo returns metres, so dividing by 1000 gives kilometres; 2500 m becomes
                // 2.5.
                return userLocation.distanceTo(location) / 1000;
            }
        }

        return getDistanceAsDouble();
    }

    public String getDistance() {

        String distance = "0";

        if (this.distance != null && !this.distance.isEmpty()) {
            distance = this.distance;
        }

        // A null or empty distance is shown as 0. The value is rounded to one decimal with the
        // default locale, so "3.46" becomes "3.5" after the translated, upper-cased prefix and
        // before " KM".
        return Localize.translate("app_at").toUpperCase()+ " "+String.format("%.1f", Double.valueOf(distance)) + " KM";
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {

        // "0" becomes the translated free label and any other non-empty value gets " €" appended,
        // for example "12" becomes "12 €". A null or empty price gives "".
        if (this.price != null && !this.price.isEmpty()) {
            if (!this.price.equals("0")) return this.price+" €";
            else return Localize.translate("app_gratis");
        }

        return "";
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }


    private boolean isUserFavorite = false;

    public boolean isUserFavorite() {

        // An entry for this id in the account's favorites map overrides the local flag. So
        // setUserFavorite alone has no visible effect once the account holds an entry.
        if (Application.getInstance().getAccount().getFavorites().containsKey(this.getId())) {
            return Application.getInstance().getAccount().getFavorites().get(this.getId());
        }

        return this.isUserFavorite;
    }

    public void setUserFavorite(boolean userFavorite) {
        isUserFavorite = userFavorite;
    }


    public void setUserFavoriteLocal(boolean userFavorite) {

        // Writes both the shared account map and the local flag, so isUserFavorite agrees with
        // them immediately.
        Application.getInstance().getAccount().getFavorites().put(this.getId(), userFavorite);
        isUserFavorite = userFavorite;
    }

    // MARK: Hour From



    public String getHour() {

        // The all-day flag takes priority over any start time.
        if (getAllDayLong()) return com.selrino.selrino.utils.Localize.translate("app_mirette_all_day");

        // Drops the last three characters and replaces ':' with 'H', so "14:30:00" becomes
        // "14H30". The start time needs at least three characters for this.
        if (this.startTime != null && (!this.startTime.isEmpty()))
            return this.startTime.substring(0, this.startTime.length() - 3).replace(":", "H");

        return "";

    }

    // MARK: Weather




    private Weather weather = null;

    public boolean isWeather() {
        return this.weather != null;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    private boolean isNew = false;
    private boolean isPartnerSponso = false;

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean getIsNew() {
        return isNew;
    }


    public void setIsPartnerSponso(boolean isPartnerSponso) {
        this.isPartnerSponso = isPartnerSponso;
    }

    public boolean getIsPartnerSponso() {
        return isPartnerSponso;
    }

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public ArrayList<Keyword> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<Keyword> keywords) {
        this.keywords = keywords;
    }

    public ArrayList<Weather> getWeatherArrayList() {
        return weatherArrayList;
    }

    public void setWeatherArrayList(ArrayList<Weather> weatherArrayList) {
        this.weatherArrayList = weatherArrayList;
    }

    public Map<String, String> getPhotos() {
        return photos;
    }

    public void setPhotos(Map<String, String> photos) {
        this.photos = photos;
    }

    // MARK: Long Mirette

    public boolean isLongMirette() {

        // Long means both dates are set and differ, and the record carries no ad text. An empty
        // start and empty end date are equal, so they do not count as long.
        if (this.startDate != null && this.endDate != null && !this.startDate.equals(this.endDate) && (this.ad == null || this.ad.isEmpty())) {

            return true;
        }

        return false;
    }

    private boolean squareAd = false;

    public boolean isSquareAd() {
        return squareAd;
    }

    public void setSquareAd(boolean squareAd) {
        this.squareAd = squareAd;
    }

    @Override
    public boolean equals(Object entity){

        boolean result = false;

        if (entity == null){
            return false;
        }

        if (entity instanceof Mirette) {
            Mirette mirette = (Mirette)entity;

            // Two records with non-empty ids are equal exactly when the ids match. If either id is
            // null or empty, only the same instance is equal.
            if (this.getId() != null && !this.getId().isEmpty() && mirette.getId() != null && !mirette.getId().isEmpty()) {
                result = this.getId().equals(mirette.getId());
            } else {
                result = super.equals(entity);
            }
        }
        else result =  super.equals(entity);

        return result;
    }

    @Override
    public int hashCode() {
        // Matches equals: a non-empty id hashes by its string value, otherwise by identity.
        return this.getId() != null && !this.getId().isEmpty() ? this.getId().hashCode() : super.hashCode();
    }

    public double getAddressX() {
        return addressX;
    }

    public void setAddressX(double addressX) {
        this.addressX = addressX;
    }

    public double getAddressY() {
        return addressY;
    }

    public void setAddressY(double addressY) {
        this.addressY = addressY;
    }

    public boolean isSelectedOnMap() {
        // Compares against the record currently selected on the map in TabFragment. A null
        // selection gives false.
        return equals( TabFragment.selectedMapMirette);
    }


    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }


    private String description = "";

    public String getDescription() {

        if (description == null) return "";

        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private boolean showDate = true;

    public boolean getShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    private String startDate = "";

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    private String endDate = "";

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    private String startTime = "";

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    private String endTime = "";

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    private boolean allDayLong = false;

    public boolean getAllDayLong() {
        return allDayLong;
    }

    public void setAllDayLong(boolean allDayLong) {
        this.allDayLong = allDayLong;
    }

    private boolean isFavorite = false;

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    private String slug = "";

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    private String squarePictureUrl = "";

    public String getSquarePictureUrl() {
        return squarePictureUrl;
    }

    public void setSquarePictureUrl(String squarePictureUrl) {
        this.squarePictureUrl = squarePictureUrl;
    }

    private String addressGoogle = "";

    public String getAddressGoogle() {
        return addressGoogle;
    }

    public void setAddressGoogle(String addressGoogle) {
        this.addressGoogle = addressGoogle;
    }

    private String placePhone = "";

    public String getPlacePhone() {
        return placePhone;
    }

    public void setPlacePhone(String placePhone) {
        this.placePhone = placePhone;
    }

    private String eventFile = "";

    public String getEventFile() {
        return eventFile;
    }

    public void setEventFile(String eventFile) {
        this.eventFile = eventFile;
    }

    private String placeWebsite = "";

    public String getPlaceWebsite() {
        return placeWebsite;
    }

    public void setPlaceWebsite(String placeWebsite) {
        this.placeWebsite = placeWebsite;
    }

    private String eventWebsite = "";

    public String getEventWebsite() {
        return eventWebsite;
    }

    public void setEventWebsite(String eventWebsite) {
        this.eventWebsite = eventWebsite;
    }

    private String eventMoreInfo = "";

    public String getEventMoreInfo() {
        return eventMoreInfo;
    }

    public void setEventMoreInfo(String eventMoreInfo) {
        this.eventMoreInfo = eventMoreInfo;
    }

    private String contactName = "";

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    private String contactPhone = "";

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    private String status = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String tags = "";

    public ArrayList<Tag> getTagsList() {

        Gson gson = new Gson();

        Type type = new TypeToken<ArrayList<Tag>>(){}.getType();

        // Parses the JSON tag string with Gson on every call, so callers that need the list
        // repeatedly should keep the result.
        return gson.fromJson(this.tags, type);
    }

    public String getIconUrl() {

        ArrayList<Tag> tagList = this.getTagsList();

        // Uses only the first tag's illustration picture. An absent list, an empty list or a null
        // picture all give "".
        if (tagList == null || tagList.isEmpty()) return "";

        Tag firstTag = tagList.get(0);

        String picture = firstTag.getPictureIllustrationUrl();
        if (picture == null) return "";

        return picture;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    private String preTitle = "";

    public String getPreTitle() {
        return preTitle;
    }

    public void setPreTitle(String preTitle) {
        this.preTitle = preTitle;
    }

    private String placeName = "";

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }


    public String getDescription(boolean forceHtml) {

        return Utils.getDescription(this.description, forceHtml);

    }

    public boolean descriptionIsShort() {

        return Utils.descriptionIsShort(this.description);

    }

    public boolean isInspi() {
        // A record is an inspiration when its id ends with "_i", for example "42_i".
        return this.getId().endsWith("_i");
    }

    private String pictureUrl = "";

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * The main picture comes first, then each photo key in the map's iteration order.
     */
    public ArrayList<String> getAllPhotoUrls() {

        ArrayList<String> urls = new ArrayList<String>();

        if (this.getPictureUrl() != null && !this.getPictureUrl().isEmpty()) {
            urls.add(this.getPictureUrl());
        }

        if (this.getPhotos() != null && !this.getPhotos().isEmpty()) {

            for (Map.Entry<String, String> entry : this.getPhotos().entrySet()) {
                urls.add(entry.getKey());
            }
        }

        return urls;

    }

    public ArrayList<String> getAllPhotoDescriptions() {

        ArrayList<String> urls = new ArrayList<String>();

        if (this.getPictureUrl() != null && !this.getPictureUrl().isEmpty()) {
            // Adds an empty description for the main picture so each index lines up with
            // getAllPhotoUrls, as long as both read the same map.
            urls.add("");
        }

        if (this.getPhotos() != null && !this.getPhotos().isEmpty()) {

            for (Map.Entry<String, String> entry : this.getPhotos().entrySet()) {
                urls.add(entry.getValue());
            }
        }

        return urls;

    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public boolean isOpenUrlOutside() {
        return openUrlOutside;
    }

    public void setOpenUrlOutside(boolean openUrlOutside) {
        this.openUrlOutside = openUrlOutside;
    }

    private boolean openUrlOutside = false;


    /**
     * Returns the given fallback when the start date cannot be parsed.
     */
    public Date getStartDateObject(Date date) {

        Date parsed = getStartDateObject();

        if (parsed == null) return date;

        return parsed;
    }

    public Date getStartDateObject() {

        // Joins the date and time strings into one "yyyy-MM-dd HH:mm:ss" value, using midnight
        // when no start time is set. A parse failure, for example from an empty date, is logged
        // and returns null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        String time = "00:00:00";
        if (!this.getStartTime().equals("")) time = this.getStartTime();

        Date date = null;
        try {
            date = format.parse(this.getStartDate()+ " "+time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    public Date getEndDateObject(Date date) {

        Date parsed = getEndDateObject();

        if (parsed == null) return date;

        return parsed;
    }

    /**
     * Same rules as getStartDateObject, applied to the end date and end time.
     */
    public Date getEndDateObject() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        String time = "00:00:00";
        if (!this.getEndTime().equals("")) time = this.getEndTime();

        Date date = null;
        try {
            date = format.parse(this.getEndDate()+ " "+time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * An unparseable date falls back to now, so a record with only a start date in another year
     * still shows the year.
     */
    public boolean shouldShowYear() {

        Date start = this.getStartDateObject(new Date());
        Date end = this.getEndDateObject(new Date());

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        startCal.setTime(start);
        endCal.setTime(end);

        int startYear = startCal.get(Calendar.YEAR);
        int endYear = endCal.get(Calendar.YEAR);

        if (startYear != endYear) return true;

        return false;
    }

    public Location getLocation() {
        // Returns null when either coordinate is exactly 0.
        if (this.addressX != 0 && this.addressY != 0) {
            Location loc = new Location("mirette");

            loc.setLatitude(this.addressX);
            loc.setLongitude(this.addressY);

            return loc;
        }

        return null;
    }

    public boolean isSupermatched() {
        return supermatched;
    }

    public void setSupermatched(boolean supermatched) {
        this.supermatched = supermatched;
    }

    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    private String customWebsiteTitle;

    public String getCustomWebsiteTitle() {
        return customWebsiteTitle;
    }

    public void setCustomWebsiteTitle(String customWebsiteTitle) {
        this.customWebsiteTitle = customWebsiteTitle;
    }

    private String watermarkUrl;

    public String getWatermarkUrl() {
        return watermarkUrl;
    }

    public void setWatermarkUrl(String watermarkUrl) {
        this.watermarkUrl = watermarkUrl;
    }

    private Integer interestedCount;

    public Integer getInterestedCount() {
        return interestedCount;
    }

    public void setInterestedCount(Integer interestedCount) {
        this.interestedCount = interestedCount;
    }


    private boolean interested = false;

    public boolean isInterested() {
        return interested;
    }

    public void setInterested(boolean interested) {
        this.interested = interested;
    }

    public Uri getDeeplinkToOrganizer() {

        // Builds an organizer link from the record type and the id with every "_i" removed, so
        // "42_i" gives the path ending "inspi/42".
        return Uri.parse("selrino://organizer/"+(this.isInspi() ? "inspi" : "mirette")+"/"+this.id.replace("_i", ""));
    }

    public String getNotificationId(LocalNotificationHelper.LocalNotificationType type) {

        // Builds "push_", the type, "_", the id, "_", then "i" or "m". For type X, id "42_i" gives
        // "push_X_42_i_i" and id "7" gives "push_X_7_m".
        return ("push_".concat(type.toString().concat("_"+this.id+"_").concat(this.isInspi() ? "i" : "m")));
    }

    private String urlReservation = "";

    public String getUrlReservation () {
        return urlReservation;
    }

    public void setUrlReservation(String urlReservation) {
        this.urlReservation = urlReservation;
    }


    public boolean imageSeparator = false;

    // User recommended

    private boolean userRecommended = false;

    public boolean isUserRecommended() { return userRecommended; }

    public void setUserRecommended(boolean userRecommended) { this.userRecommended = userRecommended; }

    // Premium

    private String premiumUrl = "";

    public String getPremiumUrl() {
        return premiumUrl;
    }

    public void setPremiumUrl(String premiumUrl) {
        this.premiumUrl = premiumUrl;
    }


    // Profiling

    private String profiling = "";

    public String getProfiling() {
        return profiling;
    }

    public void setProfiling(String profiling) {
        this.profiling = profiling;
    }

    // New Chat
    boolean activateChat = false;

    public boolean isActivateChat() {
        return activateChat;
    }

    public void setActivateChat(boolean activateChat) {
        this.activateChat = activateChat;
    }


}
