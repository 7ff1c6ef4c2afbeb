/*
 * Holds a business record that Gson fills from the JSON keys named in the annotations. It also
 * builds two HTML fragments for a weekly opening-hours table: a column of day labels and a
 * matching column of open dates. Both columns come from the same loop, so their rows line up one
 * to one, and today's row is wrapped in bold. isSet reports whether any opening information
 * arrived at all.
 */
package com.selrino.selrino.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selrino.selrino.utils.Localize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Business {
    @Expose
    @SerializedName("id")
    public Integer id;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("isOpen")
    public Boolean isOpen;
    @Expose
    @SerializedName("currentOpenDate")
    public String currentOpenDate;
    @Expose
    @SerializedName("detailedOpenDates")
    public List<String> detailedOpenDates = null;

    /**
     * Index i is compared with Calendar.DAY_OF_WEEK - 1, where Sunday gives 0. This order must
     * therefore match the order of detailedOpenDates, or the bold row will not land on today.
     */
    private final String[] days = {"app_sun", "app_mon", "app_tue", "app_wed", "app_thu", "app_fri", "app_sat"};
    private final int tabLen = 2;

    public Business() {
    }

    /**
     * Returns false only when isOpen is null and currentOpenDate is null or empty. For example,
     * isOpen=false with currentOpenDate null still counts as set.
     */
    public boolean isSet() {
        return !(getOpen() == null && (getCurrentOpenDate() == null || getCurrentOpenDate().isEmpty()));
    }

    /**
     * pos 0 returns the day-label column and any other value returns the open-dates column; both
     * columns are rebuilt on every call. Rows are capped at min(7, detailedOpenDates.size()), so 5
     * entries give 5 rows joined by 4 "<br/>" tags.
     */
    public String getDetailedOpenDates(int pos) {
        int todayPosition;
        List<String> texts;
        Calendar calendar;

        if (detailedOpenDates == null || detailedOpenDates.isEmpty())
            return "";

        texts = new ArrayList<>();
        for (String day : days)
            texts.add(Localize.translate(day));
        String dayNames = "";
        String openDates = "";
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // DAY_OF_WEEK runs from 1 to 7, so todayPosition is 0 to 6. When there are fewer entries
        // than today's index, no row is bolded.
        todayPosition = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < Math.min(days.length, detailedOpenDates.size()); i++) {
            String day = texts.get(i).toUpperCase();
            // The last row gets no trailing "<br/>".
            String br = i >= Math.min(days.length, detailedOpenDates.size()) - 1 ? "" : "<br/>";
            dayNames += (i == todayPosition ? "<b>" : "") + day + (i == todayPosition ? "</b>" : "") + br;
            openDates += (i == todayPosition ? "<b>" : "") + detailedOpenDates.get(i) + (i == todayPosition ? "</b>" : "") + br;
        }
        return pos == 0 ? dayNames : openDates;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    public List<String> getDetailedOpenDates() {
        return detailedOpenDates;
    }

    public void setDetailedOpenDates(List<String> detailedOpenDates) {
        this.detailedOpenDates = detailedOpenDates;
    }

    public Boolean getOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }
}
