/*
 * One selectable answer with an id, a label, an optional URL and a checked flag; parse builds it
 * from JSON and returns null unless both id and label are present.
 */
package com.selrino.selrino.basic.wizard;

import org.json.JSONObject;

/**
 * Answer Base class
 */

public class Answer {
    private Integer id;
    private String label;
    private String url;
    private boolean isChecked = false;

    /**
     * The Boolean argument is unboxed into a primitive field, so it must be non-null; parse always
     * passes a non-null value.
     */
    public Answer(Integer id, String label, Boolean isChecked) {
        this.id = id;
        this.label = label;
        this.isChecked = isChecked;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public static Answer parse(JSONObject json) {

        Answer answer = null;

        try {

            Integer id = null;
            String label = null;
            String url = null;
            // isChecked defaults to false and url stays null when their keys are absent; neither
            // causes the answer to be rejected.
            Boolean isChecked = false;

            if (json.has("id")) {
                id = json.getInt("id");
            }

            if (json.has("label")) {
                label = json.getString("label");
            }

            if (json.has("url")) {
                url = json.getString("url");
            }

            if (json.has("isChecked")) {
                isChecked = json.getBoolean("isChecked");
            }

            // For {"id":4,"label":"Yes"} this yields an unchecked answer with a null URL; a
            // non-numeric id such as "abc" makes getInt throw, which is caught below, so null is
            // returned.
            if (id != null && label != null) {
                answer = new Answer(id, label, isChecked);
                answer.setUrl(url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return answer;
    }
}
