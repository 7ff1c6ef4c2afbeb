/*
 * Parses a server instruction to perform an action (only a tooltip so far) for an element named by
 * kind and id, and tracks with the Once library whether it has been done. parse builds an instance
 * from JSON, or returns null if it can't. shouldPerformAction allows the action only on the day of
 * its date and only if it isn't marked yet. markActionPerformed marks the same key, so later
 * checks return false.
 */
package com.selrino.selrino.models;

import android.text.format.DateUtils;
import android.util.Log;

import com.selrino.selrino.database.Mirette;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jonathanfinerty.once.Once;

import org.json.JSONObject;

public class InterestMarkResponse {

    private static final String TAG = InterestMarkResponse.class.getSimpleName();

    Integer id;
    String element;
    ActionType actionType;
    Date date;
    Boolean interested;


    public InterestMarkResponse(Integer id, String element, ActionType actionType, Date date, Boolean interested) {

        this.id = id;
        this.element = element;
        this.actionType = actionType;
        this.date = date;
        this.interested = interested;

    }

    /**
     * Matches when the Mirette's id equals this numeric id as text and the element kind agrees:
     * "inspi" needs isInspi true and "mirette" needs it false. Any other element value never
     * matches.
     */
    public boolean equals(Mirette obj) {
        return obj != null
                && obj.getId().equals("" + id)
                && (
                (element.equals("inspi") && obj.isInspi())
                        ||
                        element.equals("mirette") && (!obj.isInspi()));
    }

    /**
     * DateUtils.isToday checks against the current day in the device's time zone, so an
     * instruction dated yesterday is never acted on, even if it was never marked.
     */
    public boolean shouldPerformAction() {
        return  DateUtils.isToday(date.getTime()) &&
                !Once.beenDone(getUserDefaultsKey());
    }

    public void markActionPerformed() {
        Once.markDone(getUserDefaultsKey());
    }

    /**
     * Joins the element's first letter, the id, the action type and the date's epoch millis.
     * Element "inspi", id 42 and a tooltip at millis T give "i42tooltip_T", so each dated
     * instruction is tracked separately.
     */
    private String getUserDefaultsKey() {
        return "" + element.charAt(0) + id + actionType.getType() + "_" + date.getTime();
    }

    public static InterestMarkResponse parse(JSONObject json) {
        try {
            Integer id = json.getInt("id");
            String element = json.getString("element");
            // interested is optional and defaults to false.
            boolean interested = false;
            if (json.has("interested"))
                interested = json.getBoolean("interested");

            JSONObject action = json.getJSONObject("action");
            // An unknown action type maps to null, and the check below turns that into a null
            // result.
            ActionType actionType = ActionType.getFromString(action.getString("type"));

            Date date;
            SimpleDateFormat formatWithTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Parsed in the default time zone. A malformed date throws ParseException, which the
            // catch below handles.
            date = formatWithTime.parse(action.getString("date"));

            // getInt and getString throw rather than return null, so this check mainly catches an
            // unrecognised action type.
            if (id == null || element == null || actionType == null || date == null) {
                Log.e(TAG, "parse error: null value" + json);
                return null;
            }
            return new InterestMarkResponse(id, element, actionType, date, interested);
        } catch (Exception e) {
            Log.e(TAG, "Cannot parse JSON: " + json);
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public Integer getId() {
        return id;
    }

    public String getElement() {
        return element;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public Date getDate() {
        return date;
    }

    public Boolean getInterested() {
        return interested;
    }


    public enum ActionType {
        TOOLTIP("tooltip"),
        ;

        String type = "";

        ActionType(String type) {
            this.type = type;
        }

        /**
         * Exact, case-sensitive match: anything else, including "Tooltip", yields null.
         */
        public static ActionType getFromString(String s) {
            if (s.equals(TOOLTIP.getType())) {
                return TOOLTIP;
            } else {
                return null;
            }

        }

        public String getType() {
            return type;
        }
    }
}
