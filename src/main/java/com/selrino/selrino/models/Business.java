/*
 * Models a business, built either from an id and name or from a JSON object. In the JSON form each
 * field is read in its own try block guarded by has(), so a missing or mistyped field keeps its
 * default and the remaining fields still load. The three Mirette lists come from
 * JsonParser.getInnerSlider applied to the raw field strings. getDetailedOpenDates(int) turns the
 * per-day hours into two parallel HTML columns, day names or hours, with today in bold.
 * getLocation turns addressX and addressY into an Android Location and treats a zero coordinate as
 * unset.
 */
package com.selrino.selrino.models;

import android.location.Location;

import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Business {
    /**
     * Localization keys indexed 0 for Sunday through 6 for Saturday, matching Calendar.DAY_OF_WEEK
     * minus one; entry i of detailedOpenDates is paired with days[i].
     */
    private final String[] days = new String[]{
            "app_sun",
            "app_mon",
            "app_tue",
            "app_wed",
            "app_thu",
            "app_fri",
            "app_sat"
    };

    /**
     * id and name start as empty strings, so JSON lacking them leaves them non-null, whereas
     * price, description, rating and the other plain object fields stay null.
     */
    private String id = "";
    private String name = "";
    private String currentOpenDate = "";
    /**
     * Lists start empty rather than null, so a business with no photos or keywords returns empty
     * lists from its getters.
     */
    private ArrayList<String> detailedOpenDates = new ArrayList<>();
    private ArrayList<String> photosUrl = new ArrayList<>();
    private ArrayList<String> photosDescription = new ArrayList<>();
    private ArrayList<Keyword> keywords = new ArrayList<>();
    private String price;
    private String description;
    private String rating;
    private Integer reviewerCount;
    private String slug;
    /**
     * Zero means unset: getLocation returns null unless both are non-zero; X is used as latitude
     * and Y as longitude.
     */
    private double addressX = 0, addressY = 0;
    private String addressGoogle;
    private String phone;
    private String website;
    /**
     * Boxed so null means the JSON gave no isOpen value; isSet relies on that distinction.
     */
    private Boolean isOpen;
    /**
     * Null when absent; getDistance maps null to 0, so an unknown distance reads the same as zero.
     */
    private Double distance;
    private ArrayList<Mirette> mirettes = new ArrayList<>(),
                               archivedMirettes = new ArrayList<>(),
                               inspis = new ArrayList<>();

    public Business (String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Every failure is swallowed. For example, "reviewerCount":"abc" makes getInt throw, which
     * leaves reviewerCount null while the following fields are still parsed.
     */
    public Business (JSONObject json) {
        try {
            if (json.has("id")) {
                id = json.getString("id");
            }
        } catch (Exception e) {}

        try {
            if (json.has("name")) {
                name = json.getString("name");
            }
        } catch (Exception e) {}

        try {
            if (json.has("isOpen")) {
                isOpen = json.getBoolean("isOpen");
            }
        } catch (Exception e) {}

        try {
            if (json.has("currentOpenDate")) {
                currentOpenDate = json.getString("currentOpenDate");
            }
        } catch (Exception e) {}

        try {
            // Entries are appended directly to the field, so if element i fails, the entries
            // before it remain and a partial list is kept.
            if (json.has("detailedOpenDates")) {
                JSONArray array = json.getJSONArray("detailedOpenDates");
                for(int i = 0; i < array.length(); i++) {
                    detailedOpenDates.add(array.getString(i));
                }
            }
        } catch (Exception e) {}

        try {
            if (json.has("distance")) {
                distance = json.getDouble("distance");
            }
        } catch (Exception e) {}

        try {
            if (json.has("price")) {
                price = json.getString("price");
            }
        } catch (Exception e) {}

        try {
            if (json.has("description")) {
                description = json.getString("description");
            }
        } catch (Exception e) {}

        try {
            if (json.has("photos")) {
                // This local photosDescription shadows the field. Both lists are built locally and
                // assigned only after the loop, so a failure midway leaves the fields as their
                // initial empty lists.
                ArrayList<String> photosURL = new ArrayList<>(),
                        photosDescription = new ArrayList<>();
                JSONArray array = json.getJSONArray("photos");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject photo = array.getJSONObject(i);
                    // Photos missing either url or description are skipped, so the two lists keep
                    // equal length and stay index-aligned.
                    if (photo.has("url") && photo.has("description") ) {
                        photosURL.add(photo.getString("url"));
                        photosDescription.add(photo.getString("description"));
                    }
                }
                setPhotosUrl(photosURL);
                setPhotosDescription(photosDescription);
            }
        } catch (Exception e) {}

        try {
            if (json.has("keywords")) {
                // This local list shadows the field; entries for which Keyword.parse returns null
                // are dropped rather than stored.
                ArrayList<Keyword> keywords = new ArrayList<>();
                JSONArray array = json.getJSONArray("keywords");
                for (int i = 0; i < array.length(); i++) {
                    Keyword keyword = Keyword.parse(array.getString(i));
                    if (keyword != null) {
                        keywords.add(keyword);
                    }
                }
                setKeywords(keywords);
            }
        } catch (Exception e) {}

        try {
            if (json.has("rating")) {
                rating = json.getString("rating");
            }
        } catch (Exception e) {}

        try {
            if (json.has("reviewerCount")) {
                reviewerCount = json.getInt("reviewerCount");
            }
        } catch (Exception e) {}

        try {
            if (json.has("slug")) {
                slug = json.getString("slug");
            }
        } catch (Exception e) {}

        try {
            if (json.has("addressX")) {
                addressX = json.getDouble("addressX");
            }
        } catch (Exception e) {}

        try {
            if (json.has("addressY")) {
                addressY = json.getDouble("addressY");
            }
        } catch (Exception e) {}

        try {
            if (json.has("addressGoogle")) {
                addressGoogle = json.getString("addressGoogle");
            }
        } catch (Exception e) {}

        try {
            if (json.has("phone")) {
                phone = json.getString("phone");
            }
        } catch (Exception e) {}

        try {
            if (json.has("website")) {
                website = json.getString("website");
            }
        } catch (Exception e) {}

        try {
            if (json.has("mirettes")) {
                // The field is read as a string and handed to JsonParser.getInnerSlider, whose
                // result replaces the initial empty list.
                setMirettes(JsonParser.getInnerSlider(json.getString("mirettes")));
            }
        } catch (Exception e) {}

        try {
            if (json.has("inspis")) {
                setInspis(JsonParser.getInnerSlider(json.getString("inspis")));
            }
        } catch (Exception e) {}

        try {
            if (json.has("archivedMirettes")) {
                setArchivedMirettes(JsonParser.getInnerSlider(json.getString("archivedMirettes")));
            }
        } catch (Exception e) {}
    }

    /**
     * Returns "" when there are no hours. Otherwise rows are joined by "<br/>" with none after the
     * last, and today's row is wrapped in <b>. column 0 yields day names; any other value yields
     * hours.
     */
    public String getDetailedOpenDates (int column) {
        if (detailedOpenDates != null && !detailedOpenDates.isEmpty()) {
            ArrayList<String> daysString = new ArrayList<>();
            for (String key: days) {
                daysString.add(Localize.translate(key));
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Calendar gives Sunday as 1, so subtracting one aligns with days; on a Wednesday
            // DAY_OF_WEEK is 4, so index 3 ("app_wed") and detailedOpenDates.get(3) are bolded.
            int dayOfTheWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;

            String openDates = "", dayNames = "";
            // At most seven rows are built; with only three entries on a Wednesday, index 3 is
            // never reached and nothing is bolded.
            for (int i = 0; i < Math.min(days.length, detailedOpenDates.size()); i++) {
                String day = daysString.get(i).toUpperCase(),
                       br = i < Math.min(days.length, detailedOpenDates.size()) - 1 ? "<br/>" : "";
                dayNames += (i == dayOfTheWeek ? "<b>" : "") + day + (i == dayOfTheWeek ? "</b>" : "") + br;
                openDates += (i == dayOfTheWeek ? "<b>" : "") + detailedOpenDates.get(i) + (i == dayOfTheWeek ? "</b>" : "") + br;
            }

            return column == 0 ? dayNames : openDates;
        }

        return "";
    }

    /**
     * True when isOpen was provided, whatever its value, or when currentOpenDate is non-null and
     * non-empty.
     */
    public boolean isSet () {
        return getOpen() != null || (getCurrentOpenDate() != null && !getCurrentOpenDate().isEmpty());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrentOpenDate() {
        return currentOpenDate;
    }

    public void setCurrentOpenDate(String currentOpenDate) {
        this.currentOpenDate = currentOpenDate;
    }

    /**
     * Returns the internal list itself, so changes by the caller alter this business.
     */
    public ArrayList<String> getDetailedOpenDates() {
        return detailedOpenDates;
    }

    public void setDetailedOpenDates(ArrayList<String> detailedOpenDates) {
        this.detailedOpenDates = detailedOpenDates;
    }

    public Boolean getOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }

    /**
     * Unboxes with 0 as the fallback for a null distance.
     */
    public double getDistance() {
        return distance == null ? 0 : distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the internal list; it is index-aligned with getPhotosDescription when built from
     * JSON.
     */
    public ArrayList<String> getPhotosUrl() {
        return photosUrl;
    }

    public void setPhotosUrl(ArrayList<String> photosUrl) {
        this.photosUrl = photosUrl;
    }

    public ArrayList<String> getPhotosDescription() {
        return photosDescription;
    }

    public void setPhotosDescription(ArrayList<String> photosDescription) {
        this.photosDescription = photosDescription;
    }

    public ArrayList<Keyword> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<Keyword> keywords) {
        this.keywords = keywords;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Returns null instead of throwing: a null rating or text such as "4,5" makes parseFloat
     * throw, the stack trace is printed, and null is returned.
     */
    public Float getRatingAsFloat () {
        try {
            return Float.parseFloat(rating);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public Integer getReviewerCount() {
        return reviewerCount;
    }

    public void setReviewerCount(Integer reviewerCount) {
        this.reviewerCount = reviewerCount;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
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

    public String getAddressGoogle() {
        return addressGoogle;
    }

    public void setAddressGoogle(String addressGoogle) {
        this.addressGoogle = addressGoogle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * The Mirette getters return the internal lists, or whatever the JSON parser or a setter
     * assigned.
     */
    public ArrayList<Mirette> getMirettes() {
        return mirettes;
    }

    public void setMirettes(ArrayList<Mirette> mirettes) {
        this.mirettes = mirettes;
    }

    public ArrayList<Mirette> getArchivedMirettes() {
        return archivedMirettes;
    }

    public void setArchivedMirettes(ArrayList<Mirette> archivedMirettes) {
        this.archivedMirettes = archivedMirettes;
    }

    public ArrayList<Mirette> getInspis() {
        return inspis;
    }

    public void setInspis(ArrayList<Mirette> inspis) {
        this.inspis = inspis;
    }

    /**
     * Builds a Location with provider name "business". For example, (48.85, 0) returns null
     * because a zero in either coordinate counts as unset.
     */
    public Location getLocation () {
        if (addressX != 0 && addressY != 0) {
            Location loc = new Location("business");
            loc.setLatitude(addressX);
            loc.setLongitude(addressY);

            return loc;
        }

        return null;
    }
}
