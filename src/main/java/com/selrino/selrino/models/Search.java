/*
 * Holds one search's location and filter state as mutable public string fields. A Search is built
 * empty, from a JSON city object (parseCity), from a URL's query parameters, or from every field
 * at once. getLocationParams, getXYParams and getSearchParams turn that state into query-string
 * fragments that each start with "&". The label methods turn stored codes into localized text
 * through Localize. getLocationParams and getXYParams also write fallback values back into empty
 * location fields, so calling them changes the object. getCity reads Searches.current, so that
 * search must already be set.
 */
package com.selrino.selrino.models;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.selrino.selrino.Application;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.enumerations.GPSState;
import com.selrino.selrino.utils.Localize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class Search {

    /**
     * getWhen falls back to defaultWhen when when is empty. getArea, getSearchBarArea,
     * getSearchParams and getWhereAsLabel fall back to defaultArea when their area value is empty.
     */
    public static final String defaultWhen = "today";
    public static final String defaultArea = "10";

    /**
     * The no-arg and URL constructors keep a fresh random id. The full constructor replaces it
     * with the id it is given.
     */
    public String id = UUID.randomUUID().toString();
    /**
     * Fields start as "" rather than null, so most methods call isEmpty on them without a null
     * check. The full constructor stores whatever values it is passed.
     */
    public String x = "", y = "", cityName = "", countryName = "", countryIso = "";
    public String addressGoogle = "";
    /**
     * startDate and endDate are only sent when when is "specificdate". area is used for filter
     * searches, and searchBarArea is used whenever query is non-empty.
     */
    public String when = "", startDate = "", endDate = "", moment = "", area = "", searchBarArea = "", category = "", tagIds = "";
    /**
     * The URL constructor switches this to MANUAL. getHeaderLocationTitle picks its title format
     * from this value.
     */
    public GPSState gps = GPSState.AUTOMATIC;
    public boolean isFavorite = false;
    public Date date = new Date();
    public String query = "";
    public String searchBarOrder = "";

    public Search() {
    }

    /**
     * Assigns each argument as given. The parameter order puts moment before startDate, unlike the
     * field declarations. searchBarOrder is not a parameter and keeps "".
     */
    public Search(String id, String x, String y, String cityName, String countryName, String countryIso,
                  String addressGoogle, String when, String moment, String startDate, String endDate, String area, String searchBarArea,
                  String category, String tagIds, GPSState gps, boolean isFavorite, Date date, String query) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.cityName = cityName;
        this.countryName = countryName;
        this.countryIso = countryIso;
        this.addressGoogle = addressGoogle;
        this.when = when;
        this.moment = moment;
        this.startDate = startDate;
        this.endDate = endDate;
        this.area = area;
        this.searchBarArea = searchBarArea;
        this.category = category;
        this.tagIds = tagIds;
        this.gps = gps;
        this.isFavorite = isFavorite;
        this.date = date;
        this.query = query;
    }


    /**
     * Returns a Search only when all five keys exist and every value is non-empty; otherwise it
     * returns null. Any exception is printed and also ends in null.
     */
    public static Search parseCity(JSONObject object) {
        try {
            if (object.has("x") && object.has("y") && object.has("cityName") && object.has("countryName") && object.has("countryIso")) {
                Search data = new Search();

                data.x = object.getString("x");
                data.y = object.getString("y");
                data.cityName = object.getString("cityName");
                data.countryName = object.getString("countryName");
                data.countryIso = object.getString("countryIso");


                // Keys that are present but empty are still rejected: {"x":"", ...} gives null.
                if (data.isLocationLoaded()) {
                    return data;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Check whether the search contains valid x,y,cityName,...
     *
     * @return true if not empty string, false otherwise
     */
    boolean isLocationLoaded() {
        // Expects all five fields to be non-null.
        return !x.isEmpty() && !y.isEmpty() && !cityName.isEmpty() && !countryName.isEmpty() && !countryIso.isEmpty();
    }


    /**
     * Each query parameter that is recognised overwrites its default, and the rest keep their
     * defaults.
     */
    public Search(String urlRequest) {

        //code par defaut
        if (urlRequest == null) {
            // On this early return, and on the one after a failed parse, gps stays AUTOMATIC.
            return;
        }


        //on essaye de lire l'URI à l'intérieur de l'url
        HttpUrl urlObject = null;
        try {
            // HttpUrl.parse returns null for text that is not an http or https URL. The catch also
            // covers a parse that throws.
            urlObject = HttpUrl.parse(urlRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (urlObject == null) {
            return;
        }


        String x = urlObject.queryParameter("x");
        String y = urlObject.queryParameter("y");
        // x and y are applied only as a pair; a lone x or y is ignored.
        if (x != null && y != null) {
            this.x = x;
            this.y = y;
        }

        String startDate = urlObject.queryParameter("startDate");
        String endDate = urlObject.queryParameter("endDate");
        // When both dates are present, when is forced to "specificdate" and any when parameter is
        // ignored. For example, ?startDate=a&endDate=b&when=today gives when "specificdate".
        if (startDate != null && endDate != null) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.when = "specificdate";
        } else {
            String when = urlObject.queryParameter("when");
            if (when != null) {
                this.when = when;
            }
        }

        // address fills cityName and country fills countryName, under different names from the
        // fields.
        String address = urlObject.queryParameter("address");
        if (address != null) {
            cityName = address;
        }
        String country = urlObject.queryParameter("country");
        if (country != null) {
            countryName = country;
        }
        String countryIso = urlObject.queryParameter("countryIso");
        if (countryIso != null) {
            this.countryIso = countryIso;
        }


        String moment = urlObject.queryParameter("moment");
        if (moment != null) {
            this.moment = moment;
        }

        String radius = urlObject.queryParameter("radius");
        String areaParameter = urlObject.queryParameter("area");
        // radius wins over area when both are given.
        if (radius != null) {
            this.area = radius;
        } else if (areaParameter != null) {
            this.area = areaParameter;
        }


        // A plain tagIds value is taken first. Repeated tagIds[] values then replace it:
        // ?tagIds[]=3&tagIds[]=7 gives "3,7".
        String tagIds = urlObject.queryParameter("tagIds");
        if (tagIds != null) {
            this.tagIds = tagIds;
        }

        // queryParameterValues gives an empty list when the key is absent, so the plain tagIds
        // value survives.
        List<String> tagIdsList = urlObject.queryParameterValues("tagIds[]");
        if (tagIdsList != null && !tagIdsList.isEmpty()) {
            Iterator<String> iterator = tagIdsList.iterator();
            StringBuilder listString = new StringBuilder();
            while (iterator.hasNext()) {
                listString.append(iterator.next());
                if (iterator.hasNext()) {
                    listString.append(",");
                }
            }

            this.tagIds = listString.toString();
        }

        // Set only after a URL parsed, even if none of its parameters matched.
        gps = GPSState.MANUAL;
    }

    public String getWhen() {
        if (when.isEmpty()) {
            return Search.defaultWhen;
        }
        return when;
    }

    public String getMoment() {
        if (moment.isEmpty()) {
            return "";
        }
        return moment;
    }

    public String getArea() {
        if (area.isEmpty()) {
            return defaultArea;
        }

        return area;
    }

    public String getSearchBarArea() {
        if (searchBarArea.isEmpty()) {
            return defaultArea;
        }

        return searchBarArea;
    }

    /**
     * Reads the area as whole kilometres and multiplies by 1000: "25" gives 25000. A value that is
     * not an integer, such as "2.5", throws and leaves 10000.
     */
    public int getAreaInMeter() {

        int areaInMeter = 10000;
        try {
            int areaInt = Integer.parseInt(getArea());
            areaInMeter = areaInt * 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return areaInMeter;
    }

    /**
     * resetWhereWhat clears the date, moment, category and tag filters but keeps the location and
     * area. searchBar clears only the query. With both flags false, nothing changes.
     */
    public void resetSearch(boolean resetWhereWhat, boolean searchBar) {

        if (resetWhereWhat) {
            when = "";
            startDate = "";
            endDate = "";
            moment = "";
            category = "";
            tagIds = "";
        }

        if (searchBar) {
            query = "";
        }
    }

    /**
     * Empty or null city, country and ISO fields are replaced with fixed defaults and stored back
     * into the fields. The values are URL-encoded as UTF-8, a charset every Java platform
     * supports, so the raw-value fallback in the catch is not normally reached.
     */
    public String getLocationParams() {

        if (cityName == null || cityName.isEmpty()) {
            cityName = "Luxembourg";
        }
        if (countryName == null || countryName.isEmpty()) {
            countryName = "Luxembourg";
        }
        if (countryIso == null || countryIso.isEmpty()) {
            countryIso = "lu";
        }

        String cityNameEncode = cityName;
        String countryNameEncode = countryName;
        String countryIsoEncode = countryIso;
        try {
            cityNameEncode = URLEncoder.encode(cityName, "UTF-8");
            countryNameEncode = URLEncoder.encode(countryName, "UTF-8");
            countryIsoEncode = URLEncoder.encode(countryIso, "UTF-8");

        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }


        return getXYParams() + "&cityName=" + cityNameEncode +
                "&countryName=" + countryNameEncode + "&countryIso=" + countryIsoEncode;
    }

    /**
     * Writes fixed default coordinates into x and y when they are empty, then returns them
     * unencoded: x="1.5", y="2" gives "&x=1.5&y=2".
     */
    public String getXYParams() {

        if (x == null || x.isEmpty()) {
            x = "49.611621";
        }

        if (y == null || y.isEmpty()) {
            y = "6.1319346";
        }

        return "&x=" + x +
                "&y=" + y;
    }


    /**
     * Always starts with "&when=" and "&area=". Only q is URL-encoded; the other values are
     * inserted raw. For example, with when "", area "25" and an empty query, the result is
     * "&when=today&area=25".
     */
    public String getSearchParams() {
        String result = "";

        String when = getWhen();
        result += "&when=" + when;

        // Compares the resolved value, so an empty when, which becomes "today", never adds dates
        // here.
        if (when.equals("specificdate")) {
            result += "&form_startDate=" + startDate + "&form_endDate=" + endDate;
        }

        if (!moment.isEmpty()) {
            result += "&moment=" + moment;
        }


        String areaValue = defaultArea;
        // With an empty query the filter area is used; otherwise searchBarArea is used. Each falls
        // back to defaultArea.
        if (query.isEmpty()) {
            if (!area.isEmpty()) {
                areaValue = area;
            }
        } else {
            if (!searchBarArea.isEmpty()) {
                areaValue = searchBarArea;
            }
        }
        result += "&area=" + areaValue;

        String categoryValue = "";
        // Category "101" is left out, the same as an empty category.
        if (!(category.isEmpty() || category.equals("101"))) {
            categoryValue = category;
        }

        if (!categoryValue.isEmpty()) {
            result += "&categoryIds=" + categoryValue;
        }


        if (!tagIds.isEmpty()) {
            result += "&tagIds=" + tagIds;
        }

        // URLEncoder turns spaces into "+", so "a b" gives "&q=a+b". An order is sent only with a
        // query, and it defaults to "theme".
        if (!query.isEmpty()) {
            try {
                result += ("&q=" + URLEncoder.encode(query, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (!searchBarOrder.isEmpty()) {
                result += "&order=" + searchBarOrder;
            } else {
                result += "&order=theme";
            }
        }

        return result;
    }

    /**
     * Ignores the object's own fields. Each non-empty argument is appended in the order when,
     * area, tagIds, and all null or empty arguments give "".
     */
    public String getSearchParams(String when, String area, String tagIds) {
        String result = "";

        if (when != null && !when.isEmpty()) {
            result += "&when=" + when;
        }

        if (area != null && !area.isEmpty()) {
            result += "&area=" + area;
        }

        if (tagIds != null && !tagIds.isEmpty()) {
            result += "&tagIds=" + tagIds;
        }

        return result;
    }


    /**
     * Passes the raw field, so an empty when still gets the "today" label through the fallback.
     */
    public String getWhenAsLabel() {
        return getLabelWhen(when);
    }

    /**
     * Codes that are not listed, including "", get the "today" label. whenCode must not be null.
     */
    public static String getLabelWhen(String whenCode) {
        if (whenCode.equals("comingweek")) {
            return Localize.translate("app_filter_les_sept_prochains_jours");
        } else if (whenCode.equals("today")) {
            return Localize.translate("app_filter_aujourdhui");
        } else if (whenCode.equals("tomorrow")) {
            return Localize.translate("app_filter_demain");
        } else if (whenCode.equals("thisweekend")) {
            return Localize.translate("app_filte_ce_week_end");
        } else if (whenCode.equals("specificdate")) {
            return Localize.translate("app_filter_date_precise");
        }

        return Localize.translate("app_filter_aujourdhui");
    }

    public String getMomentAsLabel() {
        return getLabelMoment(moment, false);
    }

    /**
     * anytime matters only for codes that are not listed: true gives the "anytime" label and false
     * gives "". getMomentAsLabel passes false, so an unset moment is left out of getDescription1.
     */
    public static String getLabelMoment(String momentCode, boolean anytime) {

        if (momentCode.equals("now")) {
            return Localize.translate("app_filter_now");// "Now";
        } else if (momentCode.equals("matin")) {
            return Localize.translate("app_filter_morning");//"Morning";
        } else if (momentCode.equals("midi")) {
            return Localize.translate("app_filter_noon");// "Noon";
        } else if (momentCode.equals("apm")) {
            return Localize.translate("app_filter_afternoon");// "Afternoon";
        } else if (momentCode.equals("soir")) {
            return Localize.translate("app_filter_evening");// "Evening";
        } else {
            if (anytime) {
                return Localize.translate("app_filter_anytime");//"Anytime";
            }
        }

        return "";
    }

    /**
     * findUpdate picks searchBarArea over area. inNumber returns the raw number instead of the
     * label. getLabelArea returns "" only for "", which triggers the default: area "" with
     * inNumber true gives "10", and area "7" with inNumber false gives the x-km template filled
     * with 7.
     */
    public String getWhereAsLabel(boolean inNumber, boolean findUpdate) {

        String areaTemp = findUpdate ? searchBarArea : area;
        String areaLabel = getLabelArea(areaTemp);
        if (areaLabel.isEmpty()) {
            if (!inNumber) {
                areaLabel = getLabelArea(Search.defaultArea);
            } else {
                areaLabel = Search.defaultArea;
            }
        } else {
            if (inNumber) {
                areaLabel = areaTemp;
            }
        }

        return areaLabel;
    }

    /**
     * 1, 5, 10, 25 and 50 have their own keys. Any other non-empty code is put into the
     * app_filter_x_km template in place of #VALUE#.
     */
    public static String getLabelArea(String areaCode) {
        if (areaCode.equals("1")) {
            return Localize.translate("app_filter_un_km");//"1 km";
        } else if (areaCode.equals("5")) {
            return Localize.translate("app_filter_cinq_km");// "5 km";
        } else if (areaCode.equals("10")) {
            return Localize.translate("app_filter_dix_km");//"10 km";
        } else if (areaCode.equals("25")) {
            return Localize.translate("app_filter_vingt_cinq_km");//"25 km";
        } else if (areaCode.equals("50")) {
            return Localize.translate("app_filter_cinquante_km");//"50 km";
        } else {
            if (!areaCode.isEmpty()) {
                return Localize.translate("app_filter_x_km").replace("#VALUE#", areaCode);
            }
        }

        return "";
    }

    /**
     * Counts the comma-separated ids: "3,7" gives 2, which selects the plural key. inNumber
     * returns that count as text.
     */
    public String getWhatAsLabel(boolean inNumber) {

        int tagLength = 0;
        if (!tagIds.isEmpty()) {
            String[] split = tagIds.split(",");
            if (split != null && split.length > 0) {
                tagLength = split.length;
            }
        }

        if (inNumber) {
            return "" + tagLength;
        }


        if (tagLength == 0) {
            return Localize.translate("app_filter_no_filter");//"No filter";
        } else if (tagLength == 1) {
            return Localize.translate("app_filter_one_filter").replace("#VALUE#", "" + tagLength);
        }

        return Localize.translate("app_filter_one_more_filters").replace("#VALUE#", "" + tagLength);
    }


    /**
     * Builds a new formatter on each call, using the app's current locale.
     */
    public String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Localize.getInstance().getLocaleObject());
        return dateFormat.format(date);
    }


    /**
     * The upper-cased ISO is appended only when it differs, ignoring case, from Searches.current's
     * code. For example, a city in "fr" while the current code is "lu" gives "City (FR) " followed
     * by the area label. The area label uses searchBarArea when a query is set.
     */
    public String getCity() {
        String cityLabel = cityName;

        if (!countryIso.toUpperCase().equals(Searches.current.countryIso.toUpperCase())) {

            cityLabel += " (" + countryIso.toUpperCase() + ")";
        }

        cityLabel += " " + getWhereAsLabel(false, !query.isEmpty());

        return cityLabel;
    }

    /**
     * A non-empty query replaces the whole when / moment text.
     */
    public String getDescription1() {
        String when = getWhenAsLabel();
        String info = when;
        String moment = getMomentAsLabel();
        if (!moment.isEmpty()) {
            info += " / " + moment;
        }

        if (!query.isEmpty()) {
            info = query;
        }
        return info;
    }

    public String getDescription2() {
        return getWhatAsLabel(false);
    }

    /**
     * Tags equal to the account's tag list count as no filter only when both dates are also empty.
     */
    public boolean hasNoFilter(Context context) {
        return when.isEmpty() && area.isEmpty() && category.isEmpty() && (tagIds.isEmpty() || (tagIds.equals(Application.getInstance().getAccount().getTagsListIdsString()) && startDate.isEmpty() && endDate.isEmpty()));
    }


    /**
     * Compares the search fields as strings. id, gps, isFavorite, date, addressGoogle,
     * searchBarArea and searchBarOrder are not compared.
     */
    public boolean equals(Search search) {

        return x.equals(search.x) && y.equals(search.y) && cityName.equals(search.cityName)
                && countryName.equals(search.countryName) && countryIso.equals(search.countryIso)
                && when.equals(search.when) && startDate.equals(search.startDate) && endDate.equals(search.endDate)
                && area.equals(search.area) && category.equals(search.category) && tagIds.equals(search.tagIds)
                && query.equals(search.query) && moment.equals(search.moment);
    }

    /**
     * Returns a new mutable list on each call. The empty check avoids the [""] that split would
     * return for "".
     */
    public ArrayList<String> getTagIds() {

        if (tagIds.isEmpty()) {
            return new ArrayList<>();
        }
        String[] tagsString = tagIds.split(",");

        return new ArrayList<>(Arrays.asList(tagsString));
    }

    /**
     * Sorts the caller's list in place, then stores the ids joined with commas and returns how
     * many there were. Pairs that both parse as ints compare numerically; other pairs compare as
     * text ignoring case. For example, ["10","9","a"] becomes "9,10,a" and returns 3, and an empty
     * list stores "" and returns 0.
     */
    public int setTagIds(ArrayList<String> tagIds) {


        Collections.sort(tagIds, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {

                int result = 0;
                try {
                    int id1 = Integer.parseInt(lhs);
                    int id2 = Integer.parseInt(rhs);

                    result = id1 - id2;
                } catch (Exception ex) {
                    result = lhs.compareToIgnoreCase(rhs);
                }

                return result;
            }
        });

        StringBuilder listString = new StringBuilder();

        int count = 0;
        Iterator<String> iterator = tagIds.iterator();
        while (iterator.hasNext()) {
            count++;
            listString.append(iterator.next());
            if (iterator.hasNext()) {
                listString.append(",");
            }
        }

        this.tagIds = listString.toString();
        return count;
    }


    /**
     * Reads x as latitude and y as longitude. If x fails to parse, both stay 0. If only y fails,
     * the parsed latitude is kept and the longitude is 0.
     */
    public LatLng getLatLng() {

        double latitude = 0, longitude = 0;
        try {
            latitude = Double.parseDouble(x);
            longitude = Double.parseDouble(y);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new LatLng(latitude, longitude);
    }

    /**
     * Wraps getLatLng in an android Location whose provider name is "search".
     */
    public Location getLocation() {
        LatLng latLng = getLatLng();
        Location location = new Location("search");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * addressGoogle takes priority. Next, a non-automatic GPS state shows the city alone.
     * Otherwise the translated own-location label is shown with the city in brackets.
     */
    public String getHeaderLocationTitle() {

        if (!addressGoogle.isEmpty()) {
            return addressGoogle;
        }


        if (gps != GPSState.AUTOMATIC) {
            return cityName == null ? "" : cityName;
        }

        String title = Localize.translate("app_header_ta_localisation");
        if (cityName != null) {
            title += " (" + cityName + ")";
        }

        return title;
    }

    /**
     * This is the same non-empty query test that makes getSearchParams and getCity use
     * searchBarArea.
     */
    public boolean isSearchBarSearch() {
        return !query.isEmpty();
    }

}
