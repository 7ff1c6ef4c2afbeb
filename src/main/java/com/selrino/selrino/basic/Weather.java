/*
 * Holds the display values of one day of weather through plain getters and setters. All fields are
 * Strings that start empty, so a temperature is kept as the text to show and is never parsed here;
 * a getter returns null only after a setter was given null.
 */
package com.selrino.selrino.basic;

/**
 * One day of weather, as shown (image, min, max, text, date, city, message)
 */
public class Weather {

    private String image = "";
    /**
     * Kept as a String, so it is shown as set, with no number formatting.
     */
    private String min = "";
    private String max = "";
    private String text = "";
    /**
     * Kept as display text and never parsed into a date here.
     */
    private String date = "";
    private String city = "";
    /**
     * Empty unless a message is set through setMessage.
     */
    private String message = "";

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
