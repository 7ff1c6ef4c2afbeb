package com.selrino.selrino.database;

/**
 * A category (also used for businesses and inspiration themes), built by Gson from the categories JSON
 * ({id, name, color, picture}) or by JsonParser
 */
public class Category {

    /**
     * Gson assigns these fields by name, so renaming one stops that JSON key from being read. The
     * id is a String and is compared with equals().
     */
    private String id;
    private String name;
    private String color;
    private String picture;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
